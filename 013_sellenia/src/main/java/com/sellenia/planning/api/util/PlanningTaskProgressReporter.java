package com.sellenia.planning.api.util;

import com.sellenia.progress.SingleTaskProgressListener;

/**
 * A planning component that runs as one task of a planning operation and reports its progress.
 */
public interface PlanningTaskProgressReporter {

    /**
     * @return identifies the kind of task.
     */
    Object getTaskClass();

    String getTaskDescription();

    /**
     * @return the task's weight relative to the other tasks of the operation.
     */
    double getEstimatedComplexityForTask();

    void addProgressListener(SingleTaskProgressListener listener);
}
