package com.sellenia.visualization.detailed;

import java.util.UUID;

/**
 * Receives the Bluetooth radios of a detailed visualization value, one call a radio.
 */
@FunctionalInterface
public interface BluetoothAccessPointRadioOperation {

    /**
     * @param radioId id of the radio
     * @param rssi signal strength of the radio at the point, dBm
     * @param second a second value of the radio, as the visualization gives it (e.g. signal to noise)
     */
    void radio(UUID radioId, double rssi, double second);
}
