package com.sellenia.tracking;

import com.sellenia.progress.SingleTaskProgressListener;

// Written from its callers (MultiTaskProgressTracker, SlotContext, TrackingPositioningSystem).
/**
 * Hands out a progress listener for one weighted sub-task.
 */
public interface EstimatorEvent {

    SingleTaskProgressListener startTask(String name, double totalTaskWeight);
}
