/*
 * Contract for a device source that reports connects and disconnects, forwards measurements to
 * sinks, and takes or reports a configuration for each device.
 */
package com.sellenia.device.generic;

import java.util.Map;

public interface GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> {

    void addConnectedMeasurementDeviceListener(ConnectedGenericDeviceListener<DEVICE_TYPE> listener);

    void removeConnectedMeasurementDeviceListener(ConnectedGenericDeviceListener<DEVICE_TYPE> listener);

    void addMeasurementDeviceListener(GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> listener);

    void removeMeasurementDeviceListener(GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> listener);

    /**
     * Receives a whole map of device to configuration in one call; the main manager groups its
     * batched changes per owning manager before calling this.
     */
    void applyConfiguration(Map<DEVICE_TYPE, DEVICE_CONFIGURATION> configuration) throws Exception;

    DEVICE_CONFIGURATION getConfiguration(DEVICE_TYPE measurementDevice);
}
