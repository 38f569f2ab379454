package com.sellenia.sitesurvey.ui.survey.sinspector;

import java.util.List;

/**
 * Classes interested in changes to the {@link InspectorLiveSpectrumBuffer} need to implement this interface.
 */
public interface InspectorLiveSpectrumListener {

    /**
     * Either list may be empty; removed lists a multi-band spectrum once per band.
     */
    void addedOrRemoved(List<InspectorFocusedSpectrum> added, List<InspectorFocusedSpectrum> removed);
}
