package com.sellenia.spectrum.hid;

/**
 * An active connection to a HID device.
 */
public interface HidConnection {
    /**
     * The device this connection talks to, as passed to HidManager.connect when the connection was
     * opened.
     */
    HidDevice getDevice();

    /**
     * Send a feature report to the device.
     *
     * @param report the contents of the report to be sent.
     *
     * @throws HidException if sending fails.
     */
    void sendFeatureReport(byte[] report) throws HidException;

    /**
     * Asynchronously read device data.
     * @param maxDataLength maximum number of bytes to read.
     * @param callback callback that gets called with read data or an error.
     * @param timeoutMillis maximum time to wait for data to be received. Zero or
     * negative value for no limit.
     *
     * @throws HidException if reading fails.
     */
    void readAsync(int maxDataLength, HidReadCallback callback, int timeoutMillis) throws HidException;

    /**
     * Close the connection.
     */
    void close();
}
