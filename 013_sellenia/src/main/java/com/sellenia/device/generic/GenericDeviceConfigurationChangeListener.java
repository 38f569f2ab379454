/*
 * Told, per device, when the main manager has applied a configuration batch.
 */
package com.sellenia.device.generic;

public interface GenericDeviceConfigurationChangeListener<DEVICE_TYPE> {

    void configurationChanged(DEVICE_TYPE measurementDevice);
}
