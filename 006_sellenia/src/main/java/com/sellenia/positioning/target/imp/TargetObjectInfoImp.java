/*
 * Pairs a target's identifier with the array of its measuring devices, both fixed at construction;
 * the movement profile is always null, so every target uses the default profile.
 */
package com.sellenia.positioning.target.imp;

import com.sellenia.positioning.target.TargetObjectID;
import com.sellenia.positioning.target.TargetObjectInfo;

/**
 * A target object with its measuring devices, tracked with the default movement profile.
 */
public class TargetObjectInfoImp implements TargetObjectInfo {

    private final TargetObjectID id;
    private final MeasurementDeviceInfoImp[] devices;

    public TargetObjectInfoImp(TargetObjectID id, MeasurementDeviceInfoImp[] devices) {
        this.id = id;
        this.devices = devices;
    }

    @Override
    public TargetObjectID getTargetObjectID() {
        return id;
    }

    @Override
    public String getMovementProfile() {
        return null;
    }

    /**
     * Returns the same array that was passed in, so changes to its elements show here.
     */
    public MeasurementDeviceInfoImp[] getMeasurementDevices() {
        return devices;
    }
}
