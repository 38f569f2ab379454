package com.sellenia.spectrum.hid;

/**
 * The connection of a device that is not connected: sending and reading fail with
 * DEVICE_NOT_CONNECTED, closing does nothing.
 */
public class NullHidConnection implements HidConnection {

    private final HidDevice device;

    public NullHidConnection(HidDevice device) {
        this.device = device;
    }

    @Override
    public HidDevice getDevice() {
        return device;
    }

    @Override
    public void sendFeatureReport(byte[] report) throws HidException {
        throw new HidException(HidError.DEVICE_NOT_CONNECTED, "Not connected to " + device);
    }

    @Override
    public void readAsync(int maxDataLength, HidReadCallback callback, int timeoutMillis) throws HidException {
        throw new HidException(HidError.DEVICE_NOT_CONNECTED, "Not connected to " + device);
    }

    @Override
    public void close() {
    }
}
