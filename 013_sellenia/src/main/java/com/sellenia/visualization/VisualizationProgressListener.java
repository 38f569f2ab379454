/*
 * Receives the progress reporting of a visualization computation: one single-task listener is set
 * by replacement, while multi-task listeners are added and removed one by one.
 */
package com.sellenia.visualization;

import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.progress.SingleTaskProgressListener;

/**
 * Where a visualization reports the progress of its computation.
 */
public interface VisualizationProgressListener {

    void visualizationProgressListenerUpdated(SingleTaskProgressListener progressListener);

    void addProgressListener(MultiTaskProgressListener progressListener);

    void removeProgressListener(MultiTaskProgressListener progressListener);
}
