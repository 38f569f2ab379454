package com.sellenia.modelservice.spectrum;

/**
 * The power levels a spectrum analyzer measured over the steps (bins) of one part of a sweep,
 * one compact byte per step (Power.convertDbmToCompact).
 */
public interface SpectrumPowerMeasurements {

    int getMeasurementCount();

    byte[] getMeasurementsCompacted();
}
