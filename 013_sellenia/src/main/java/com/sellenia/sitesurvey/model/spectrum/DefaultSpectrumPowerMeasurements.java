/*
 * Wraps compact power bytes already in memory. The count is the array length, one measurement per
 * byte, and the array is stored and returned without copying.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.modelservice.spectrum.SpectrumPowerMeasurements;

/**
 * Power measurements held in memory.
 */
public class DefaultSpectrumPowerMeasurements implements SpectrumPowerMeasurements {

    private final byte[] compacted;

    public DefaultSpectrumPowerMeasurements(byte[] compacted) {
        this.compacted = compacted;
    }

    @Override
    public int getMeasurementCount() {
        return compacted.length;
    }

    @Override
    public byte[] getMeasurementsCompacted() {
        return compacted;
    }
}
