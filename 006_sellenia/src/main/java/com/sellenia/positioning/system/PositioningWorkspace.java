// Written from its callers and implementers (006 tracking PositioningContext2, MutualSignalMeasurementBuilder; 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.positioning.system;

/**
 * The working state a positioning system uses while it performs a request. No code calls members of its own on it.
 */
public interface PositioningWorkspace {
}
