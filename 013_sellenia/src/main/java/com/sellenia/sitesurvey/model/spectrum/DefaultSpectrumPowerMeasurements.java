package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.modelservice.spectrum.SpectrumPowerMeasurements;

/**
 * Power values held in memory, in the compact encoding.
 */
public class DefaultSpectrumPowerMeasurements implements SpectrumPowerMeasurements {

    private final byte[] measurementsCompacted;

    public DefaultSpectrumPowerMeasurements(byte[] measurementsCompacted) {
        this.measurementsCompacted = measurementsCompacted;
    }

    @Override
    public byte[] getMeasurementsCompacted() {
        return measurementsCompacted;
    }

    @Override
    public int getMeasurementCount() {
        return measurementsCompacted.length;
    }
}
