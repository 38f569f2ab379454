package com.sellenia.device.generic;

import java.util.Collection;

/**
 * Receives connect and disconnect events for measurement devices. The main manager calls
 * initialMeasurementDevices once, with a snapshot, when the listener is added.
 */
public interface ConnectedGenericDeviceListener<DEVICE_TYPE> {

    /**
     * Method invoked when there has been added a new measurement device.
     */
    void measurementDeviceConnected(DEVICE_TYPE measurementDevice);

    /**
     * Method invoked when a measurement device has been lost.
     */
    void measurementDeviceDisconnected(DEVICE_TYPE measurementDevice);

    /**
     * Method called immediately after a listener has been added, to tell the listener which devices there are at the
     * time the listener is added.
     */
    void initialMeasurementDevices(Collection<DEVICE_TYPE> measurementDevices);
}
