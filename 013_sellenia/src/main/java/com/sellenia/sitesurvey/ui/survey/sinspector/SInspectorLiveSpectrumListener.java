/*
 * Callback contract for the live spectrum buffer: each call reports, for one analyzer, the spectra
 * that entered and left a cache.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;

import java.util.List;

public interface SInspectorLiveSpectrumListener {

    public void addedOrRemoved(SpectrumAnalyzer measurementDevice, List<SInspectorFocusedSpectrum> addedSpectrums,
    		List<SInspectorFocusedSpectrum> removedSpectrums);
    
}
