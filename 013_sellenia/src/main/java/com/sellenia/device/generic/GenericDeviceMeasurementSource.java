/*
 * Registers and removes sinks that receive spectra from spectrum analyzers, the spectrum-specific
 * form of the generic measurement listener calls.
 */
package com.sellenia.device.generic;

import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;

public interface GenericDeviceMeasurementSource {

    public void addSink(GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener);

    public void removeSink(GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener);
}
