package com.sellenia.visualization.detailed;

import java.util.UUID;

/**
 * Called for each Bluetooth radio heard at a point.
 */
@FunctionalInterface
public interface BluetoothAccessPointRadioOperation {

    void radio(UUID pssid, double signalStrength, double second);
}
