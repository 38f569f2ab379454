package com.sellenia.concurrency;

/**
 * Shows the progress of a task: started, updated with percent and counts, completed.
 */
public interface TaskProgressMonitor {

    void taskStarted();

    void taskUpdated(int percent, int numDone, int numRemaining, String message);

    void taskCompleted();
}
