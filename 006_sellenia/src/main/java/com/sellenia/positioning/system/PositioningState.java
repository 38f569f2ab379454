// Written from its callers (006 tracking: TargetState2, PositioningRequestBatch, MapStateAnalyzer; 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.positioning.system;

import com.sellenia.positioning.target.TargetObjectID;

/**
 * The positioning state of one target object.
 */
public interface PositioningState {

    TargetObjectID getTargetObjectID();
}
