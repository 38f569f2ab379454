package com.sellenia.tracking;

// Written from its callers (PositioningEngine.updateArea, SlotProbabilityEstimator's pending constraints).
/**
 * A constraint on the target's location: its value at a map point.
 */
public interface AreaConnection {

    double evaluate(TypedMapPoint point);
}
