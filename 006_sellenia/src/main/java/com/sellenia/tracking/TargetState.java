package com.sellenia.tracking;

import com.sellenia.positioning.target.TargetObjectInfo;

// Written from its callers (SlotProbabilityEstimator): the per-target state of the slot matching algorithm.
/**
 * The target's signal filter (which quantities it has heard, and the lowest level heard) and its
 * own options: every quantity accepted, the sensitivity as the threshold.
 */
class TargetState implements MapEventMarker {

    final ObservedSignalFilter filter;
    final Evaluator options;

    TargetState(TargetObjectInfo info, int quantityCount, final float sensitivity) {
        this.filter = new ObservedSignalFilter(sensitivity, quantityCount);
        this.options = new Evaluator() {
            public boolean isAccepted(int index) {
                return true;
            }

            public double getScore() {
                return sensitivity;
            }
        };
    }
}
