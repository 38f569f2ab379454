package com.sellenia.sitesurvey.model.spectrum;

/**
 * Reads the compact power values a spectrum data identifier points at.
 */
public interface SpectrumDataSource {

    byte[] getSpectrumMeasurementData(SpectrumDataIdentifier identifier);
}
