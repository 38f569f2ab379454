/*
 * Holds the identifier of one measuring device of a target, as given at construction, and hands it
 * back unchanged.
 */
package com.sellenia.positioning.target.imp;

import com.sellenia.positioning.target.MeasurementDeviceID;

/**
 * A measuring device of a target object.
 */
public class MeasurementDeviceInfoImp {

    private final MeasurementDeviceID deviceID;

    public MeasurementDeviceInfoImp(MeasurementDeviceID deviceID) {
        this.deviceID = deviceID;
    }

    public MeasurementDeviceID getMeasurementDeviceID() {
        return deviceID;
    }
}
