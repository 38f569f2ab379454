package com.sellenia.modelservice.spectrum;

/**
 * The power values of a spectrum part, one byte each in the compact power encoding.
 */
public interface SpectrumPowerMeasurements {

    byte[] getMeasurementsCompacted();

    int getMeasurementCount();
}
