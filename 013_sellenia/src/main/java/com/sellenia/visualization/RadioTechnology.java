package com.sellenia.visualization;

import java.util.Locale;

/**
 * The radio technology of a transmitter or a requirement: Wi-Fi (IEEE 802.11) or Bluetooth.
 */
public enum RadioTechnology {
    IEEE802_11, BLUETOOTH;

    private static final String BLUETOOTH_NAME = "Bluetooth"; //$NON-NLS-1$

    /**
     * Reads the name written by {@link #name()}, in any case.
     */
    public static RadioTechnology parse(String text) {
        return valueOf(text.trim().toUpperCase(Locale.ROOT));
    }

    public static String getCapitalizedFirstLetterLowcaseBluetoothName() {
        return BLUETOOTH_NAME;
    }

    /**
     * Every technology of this enum is a known one.
     */
    public boolean isKnown() {
        return true;
    }

    public boolean isWlan() {
        return this == IEEE802_11;
    }

    public boolean isBluetooth() {
        return this == BLUETOOTH;
    }
}
