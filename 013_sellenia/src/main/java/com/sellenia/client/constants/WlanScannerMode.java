package com.sellenia.client.constants;

/**
 * Whether the adapter is in survey (monitoring) mode or normal client mode, with the card
 * library's mode number.
 */
public enum WlanScannerMode {
    NORMAL_WLAN_MODE(0),
    SURVEY_MODE(1);

    private final int modeNumber;

    WlanScannerMode(int modeNumber) {
        this.modeNumber = modeNumber;
    }

    public int getModeNumber() {
        return modeNumber;
    }

    /**
     * @throws IllegalArgumentException for a number the library does not define
     */
    public static WlanScannerMode fromInt(int modeNumber) {
        for (WlanScannerMode mode : values()) {
            if (mode.modeNumber == modeNumber) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown survey mode " + modeNumber);
    }
}
