package com.sellenia.modelservice.spectrum;

/**
 * The powers of a spectrum part, one byte each in the compact form of
 * {@link com.sellenia.wifi.physics.Power#convertDbmToCompact(double)}.
 */
public interface SpectrumPowerMeasurements {

    int getMeasurementCount();

    byte[] getMeasurementsCompacted();
}
