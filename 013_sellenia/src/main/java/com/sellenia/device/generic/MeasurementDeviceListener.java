package com.sellenia.device.generic;

/**
 * A measurement sink of any device manager that hears when measurement lanes are added and
 * removed; the measurements themselves it ignores.
 */
@SuppressWarnings("rawtypes")
public interface MeasurementDeviceListener extends GenericDeviceMeasurementSink {

    void laneAdded(int laneIndex, LaneConfig config);

    void laneRemoved(int laneIndex);

    @Override
    default void newMeasurementSet(Object measurementDevice, Object measurement) {
    }
}
