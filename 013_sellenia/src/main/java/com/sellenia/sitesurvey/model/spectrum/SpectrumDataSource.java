package com.sellenia.sitesurvey.model.spectrum;

/**
 * Reads the compact power bytes of spectrum parts stored in a project.
 */
public interface SpectrumDataSource {

    byte[] getSpectrumMeasurementData(SpectrumDataIdentifier identifier);
}
