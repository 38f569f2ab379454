package com.sellenia.positioning.target;

/**
 * Identifies a device that measures for a target object.
 */
public interface MeasurementDeviceID {
}
