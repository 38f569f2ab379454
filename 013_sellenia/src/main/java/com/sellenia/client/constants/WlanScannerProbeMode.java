package com.sellenia.client.constants;

/**
 * How the adapter scans: sending probe requests (ACTIVE), only listening (PASSIVE), whatever the
 * driver prefers (ANY) or not at all (NOSCAN), with the card library's mode number.
 */
public enum WlanScannerProbeMode {
    ANY(0),
    ACTIVE(1),
    PASSIVE(2),
    NOSCAN(3);

    private final int modeNumber;

    WlanScannerProbeMode(int modeNumber) {
        this.modeNumber = modeNumber;
    }

    public int getModeNumber() {
        return modeNumber;
    }

    /**
     * @throws IllegalArgumentException for a number the library does not define
     */
    public static WlanScannerProbeMode fromInt(int modeNumber) {
        for (WlanScannerProbeMode mode : values()) {
            if (mode.modeNumber == modeNumber) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown scan mode " + modeNumber);
    }
}
