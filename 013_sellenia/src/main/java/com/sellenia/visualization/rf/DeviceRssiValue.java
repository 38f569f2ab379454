package com.sellenia.visualization.rf;

/**
 * One signal strength as the device reported it (raw) and in the reference normalization heatmaps and coverage use.
 */
public class DeviceRssiValue {

    private final double rawSignalStrengthDBm;
    private final double normalizedSignalStrengthDBm;

    public DeviceRssiValue(double rawSignalStrengthDBm, double normalizedSignalStrengthDBm) {
        this.rawSignalStrengthDBm = rawSignalStrengthDBm;
        this.normalizedSignalStrengthDBm = normalizedSignalStrengthDBm;
    }

    public double getRawSignalStrengthDBm() {
        return rawSignalStrengthDBm;
    }

    public double getNormalizedSignalStrengthDBm() {
        return normalizedSignalStrengthDBm;
    }
}
