package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * A Bluetooth signal strength (dBm) of one device at one time of a survey track. Bluetooth scans
 * have no scanning index.
 */
public class BleSignalStrengthMeasurement extends SignalMeasurement implements GenericSignalStrengthMeasurement {

    private final double signalStrength;

    public BleSignalStrengthMeasurement(UUID surveyTrackId, Date timestamp, UUID logicalSignalSourceId,
            Double signalStrength, float belief) {
        super(surveyTrackId, timestamp, -1, logicalSignalSourceId, belief);
        this.signalStrength = signalStrength;
    }

    @Override
    public double getSignalStrength() {
        return signalStrength;
    }

    @Override
    public String toString() {
        return "BLE(" + surveyTrackId + " lssid=" + logicalSignalSourceId + " time=" + timestamp + " sig=" + signalStrength + ")";
    }
}
