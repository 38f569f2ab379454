package com.sellenia.progress;

import java.util.concurrent.Executor;

/**
 * Shows the progress of a job on two bars: the total, made of the weighted tasks it is told of,
 * and the task at hand.
 */
public interface DoubleProgressReporter extends MultiTaskProgressListener<Object> {

    void createAndShow();

    void dispose();

    void taskProgressSecondary(double progress);

    void updateTotalProgressDetails(double progress, String text);

    void updateTotalProgressText(String text);

    void disableCancel();

    /** Runs the job on the executor. */
    void runTask(Runnable task, Executor executor);
}
