// Written from its callers and implementers (006 tracking DefaultQuantityService, SignalSourceRegistry; 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.positioning.quantity;

/**
 * Builds the signal strength measurements of one observation. No code calls members of its own on it.
 */
public interface SignalStrengthMeasurementBuilder {
}
