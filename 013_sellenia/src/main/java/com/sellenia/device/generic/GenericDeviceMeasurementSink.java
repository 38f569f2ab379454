/*
 * Callback that receives each new measurement together with the device that produced it.
 */
package com.sellenia.device.generic;

public interface GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> {

    void newMeasurementSet(DEVICE_TYPE measurementDevice, MEASUREMENT_TYPE measurement);
}
