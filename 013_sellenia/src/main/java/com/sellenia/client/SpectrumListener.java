/*
 * Receives a spectrum together with the spectrum analyzer it came from.
 */
package com.sellenia.client;

import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;

public interface SpectrumListener {
    void newSpectrum(SpectrumAnalyzer spectrumAnalyzer, Spectrum spectrum);
}
