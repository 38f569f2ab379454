package com.sellenia.nativewifi;

/**
 * The notification codes of the auto configuration module (source WLAN_NOTIFICATION_SOURCE_ACM) that
 * this program reads.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public enum WLAN_NOTIFICATION_ACM {
    scan_complete(7),
    scan_fail(8);

    public final int code;

    WLAN_NOTIFICATION_ACM(int code) {
        this.code = code;
    }
}
