// Written from its callers and implementers (006 tracking PositioningRequestBatch; 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.positioning.system;

/**
 * A batch of update, estimate and analysis requests for a positioning system. No code calls members of its own on it.
 */
public interface PositioningRequest {
}
