// Written from its callers and implementers (006 tracking InfraredBuilder, DefaultQuantityService; 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.positioning.quantity;

/**
 * Builds the infrared measurements of one observation. No code calls members of its own on it.
 */
public interface InfraredMeasurementBuilder {
}
