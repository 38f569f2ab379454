/*
 * Maps progress of totalTasks sequential sub tasks onto one 0 to 100 scale for a delegate
 * listener. taskDone() must be called before each sub task, since completedTasks starts at -1 and
 * indexes the current sub task.
 */
package com.sellenia.engine;

import com.sellenia.progress.SingleTaskProgressListener;

/**
 * A helper class to report progress on sub tasks.
 */
public class SubTaskProgressListener implements SingleTaskProgressListener {

    private double slice;
    private int completedTasks = -1;
    private SingleTaskProgressListener delegate;
    private int totalTasks;

    public SubTaskProgressListener(SingleTaskProgressListener listener, int totalTasks) {
        this.totalTasks = totalTasks;
        this.delegate = listener;
        slice = 100.0d / (double) totalTasks;
    }

    public void taskDone() {
        completedTasks++;
    }

    public void taskAborted() {
        delegate.taskAborted();
    }

    public void taskCompleted() {
        // Completion is only forwarded after the last sub task, once completedTasks reaches
        // totalTasks - 1.
        if (completedTasks >= totalTasks - 1)
            delegate.taskCompleted();
    }

    public void taskProgress(double progressUpdate) {
        // Example with 4 tasks: slice is 25, so the second task (completedTasks 1) at progress 0.5
        // reports 25 + 12.5 = 37.5.
        double overallProgress = completedTasks * slice + progressUpdate * slice;
        delegate.taskProgress(overallProgress);
    }

    public void taskStarted() {
        // The delegate sees taskStarted only after taskDone has been called exactly once.
        if (completedTasks == 0) {
            delegate.taskStarted();
        }
    }
}
