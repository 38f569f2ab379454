// Written from its callers and implementers (006 tracking MutualSignalMeasurementBuilder; 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.positioning.quantity;

/**
 * Builds the mutual signal strength measurements between target objects. No code calls members of its own on it.
 */
public interface MutualMeasurementBuilder {
}
