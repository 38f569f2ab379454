/*
 * Receives a task's start, progress updates and completion, each tagged with the task id the
 * worker chose.
 */
package com.sellenia.concurrency;

public interface ProgressListener {
    
    void taskStarted(Object taskId, String description, String additionalDescription, ProgressCancellationHandle cancelHandle);

    void taskUpdated(Object taskId, int value, int max, int millis, String description);
    
    void taskCompleted(Object taskId);

}
