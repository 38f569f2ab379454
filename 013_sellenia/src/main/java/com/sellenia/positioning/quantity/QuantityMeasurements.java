package com.sellenia.positioning.quantity;

/**
 * The quantity values measured at one time, by index.
 */
public interface QuantityMeasurements {

    /**
     * @return time of the measurement, milliseconds
     */
    long getTime();

    int getMeasurementCount();

    QuantityMeasurement getMeasurement(int index);
}
