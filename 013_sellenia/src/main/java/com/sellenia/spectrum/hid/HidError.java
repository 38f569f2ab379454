package com.sellenia.spectrum.hid;

/**
 * Reason codes carried by HidException and passed to HidReadCallback.error.
 */
public enum HidError {
    /** Something weird happened. Should not happen... */
    UNKNOWN,
    /** Target HID device was not connected to the manager */
    DEVICE_NOT_CONNECTED,
    /** No data was received within the specified time. */
    TIMEOUT,
    /** IO error when trying to communicate with the device. */
    IO_ERROR,
    /** Unable to open the device because it's busy, possibly still opened
     * by another application */
    DEVICE_BUSY,
    /** HID support has been disabled. */
    DISPOSED;
}
