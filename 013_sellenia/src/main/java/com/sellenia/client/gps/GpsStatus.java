package com.sellenia.client.gps;

/**
 * Outcome of starting a GPS device.
 */
public enum GpsStatus {
    OK,
    NOT_INSTALLED,
    REGISTER_FAILED,
    OPEN_FAILED
}
