package com.sellenia.concurrency;

/**
 * Listener that ignores every event; Task hands it out when no task is bound to the current
 * thread.
 */
public class NoOpProgressListener implements ProgressListener {

    public void taskCompleted(Object taskId) {
    }
    
    public void taskStarted(Object taskId, String description, String additionalDescription, ProgressCancellationHandle cancelHandle) {
    }
    
    public void taskUpdated(Object taskId, int value, int max, int millis, String description) {
    }

}
