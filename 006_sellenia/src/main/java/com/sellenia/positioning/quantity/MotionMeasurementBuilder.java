// Written from its callers and implementers (006 tracking MotionQuantityProvider; 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.positioning.quantity;

/**
 * Builds the motion measurements (distance, heading, speed, acceleration) of one observation. No code calls members of its own on it.
 */
public interface MotionMeasurementBuilder {
}
