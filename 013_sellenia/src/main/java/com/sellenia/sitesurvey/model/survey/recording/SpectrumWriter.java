/*
 * Declares one operation that writes an iterator of spectrum measurement sessions into a component
 * store under a track ID, returning a list of sessions and possibly throwing IOException.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.model.entity.ID;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public interface SpectrumWriter {
    List<SpectrumMeasurementSession> writeSpectrums(ComponentStore store,
            ID trackId, Iterator<SpectrumMeasurementSession> iterator) throws IOException;
}
