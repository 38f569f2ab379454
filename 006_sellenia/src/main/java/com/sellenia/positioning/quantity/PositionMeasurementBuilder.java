// Written from its callers and implementers (006 tracking MeasurementPositionBuilder, MeasurementBuilderSource; 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.positioning.quantity;

/**
 * Builds the measured and estimated position measurements of one observation. No code calls members of its own on it.
 */
public interface PositionMeasurementBuilder {
}
