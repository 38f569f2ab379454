package com.sellenia.positioning.quantity;

/**
 * The value of one quantity (e.g. the signal strength of one source) in a measurement.
 */
public interface QuantityMeasurement {

    QuantityID getQuantityID();

    double getQuantityValue();
}
