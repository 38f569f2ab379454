package com.sellenia.spectrum.hid;

import java.util.Collection;

/**
 * Callback class for the HID Manager, used for notification of connecting
 * and disconnecting hid devices.<br>
 * <br>
 * When this callback is registered, first {@link #initialDevices(java.util.Collection) }
 * method will be called with the initial list of devices. After that connected and
 * disconnected devices are reported by the {@link #deviceConnected(com.sellenia.spectrum.hid.HidDevice) }
 * and {@link #deviceDisconnected(com.sellenia.spectrum.hid.HidDevice) } methods.
 */
public interface HidConnectedDevicesListener {
    /**
     * Called immediately when registering a callback. This notifies the callback
     * of the devices that are already connected to the computer.
     *
     * @param devices Initial list of devices.
     */
    void initialDevices(Collection<HidDevice> devices);
    /**
     * Called when a new device is connected.
     *
     * @param device device that was just connected.
     */
    void deviceConnected(HidDevice device);
    /**
     * Called when the device is disconnected.
     * @param device device that was disconnected.
     */
    void deviceDisconnected(HidDevice device);
}
