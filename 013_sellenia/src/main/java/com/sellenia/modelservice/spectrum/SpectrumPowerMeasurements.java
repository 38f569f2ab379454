package com.sellenia.modelservice.spectrum;

import com.sellenia.wifi.physics.Power;

/**
 * The powers of a spectrum part, one byte each in the compact form of
 * {@link com.sellenia.wifi.physics.Power#convertDbmToCompact(double)}.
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
