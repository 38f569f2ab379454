/*
 * Runs each task directly on the calling thread and reports nothing. Listeners are discarded and
 * events are ignored, and no Task is bound, so progress reported inside a task goes to a no-op
 * listener. awaitUntilDone returns at once because every task has finished before run returns.
 */
package com.sellenia.concurrency;

public class SimpleProgressReportingWorker implements ProgressReportingWorker {

    public void run(Runnable task, String title, String description, ProgressCancellationHandle cancelHandle) {
        task.run();
    }

    public void addListener(ProgressListener listener) {
    }
    
    public void run(WorkerTask task, String title, String description, ProgressCancellationHandle cancelHandle) {
        task.perform();
    }
    
    public void awaitUntilDone() {
    }

    public void taskUpdated(Object taskId, int value, int max, int millis, String description) {
    }

    public void taskCompleted(Object taskId) {
    }

    public void taskStarted(Object taskId, String description, String additionalDescription,
            ProgressCancellationHandle cancelHandle) {
    }

}
