package com.sellenia.spectrum.hid;

/**
 * Tracks attached HID devices and opens connections to them. Listeners get the current device set
 * when added, then connect and disconnect events.
 */
public interface HidManager {
    /**
     * Add a connected device listener, see {@link HidConnectedDevicesListener} for details.
     */
    void addConnectedDeviceListener(HidConnectedDevicesListener listener);
    /**
     * Remove a connected device listener.
     */
    void removeConnectedDeviceListener(HidConnectedDevicesListener listener);
    /**
     * Open a connection to a HID device.
     *
     * @param device device to connect to.
     * @return the opened connection.
     * @throws HidException if the device cannot be opened.
     */
    HidConnection connect(HidDevice device) throws HidException;
}
