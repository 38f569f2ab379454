package com.sellenia.client.esp;

import com.sellenia.sitesurvey.model.spectrum.Spectrum;

/**
 * Implementations override one of the two methods; each default delegates to
 * the other.
 */
public interface SpectrumListener {

    /**
     * @param spectrumAnalyzer the <code>EspSpectrumAnalyzer</code>.
     * @param spectrum         the spectrum
     * @deprecated Use {@link #newSpectrum(Spectrum)}.
     */
    @Deprecated
    default void newSpectrum(EspSpectrumAnalyzer spectrumAnalyzer, Spectrum spectrum) {
        // If an implementation overrides neither method, the two defaults call each other until a
        // StackOverflowError is thrown.
        newSpectrum(spectrum);
    }

    /**
     * @param spectrum the spectrum
     */
    default void newSpectrum(Spectrum spectrum) {
        newSpectrum(null, spectrum);
    }
}
