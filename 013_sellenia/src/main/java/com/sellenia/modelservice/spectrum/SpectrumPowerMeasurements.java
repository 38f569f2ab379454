package com.sellenia.modelservice.spectrum;

import com.sellenia.wifi.physics.Power;

/**
 * The power levels a spectrum analyzer measured over the steps (bins) of one part of a sweep,
 * one compact byte per step (Power.convertDbmToCompact).
 */
public interface SpectrumPowerMeasurements {

    int getMeasurementCount();

    byte[] getMeasurementsCompacted();

    /**
     * The powers in dBm.
     */
    default float[] getMeasurementsFloat() {
        byte[] compacted = getMeasurementsCompacted();
        float[] dbm = new float[compacted.length];
        for (int i = 0; i < compacted.length; i++) {
            dbm[i] = (float) Power.convertCompactToDbmDouble(compacted[i]);
        }
        return dbm;
    }
}
