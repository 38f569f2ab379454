/*
 * Contract for running tasks with progress reporting; it extends the listener interface, so a
 * worker can itself receive task events.
 */
package com.sellenia.concurrency;

public interface ProgressReportingWorker extends ProgressListener{
    
    void run(Runnable task, String title, String description, ProgressCancellationHandle cancelHandle);
    
    void run(WorkerTask task, String title, String description, ProgressCancellationHandle cancelHandle);

    void addListener(ProgressListener listener);

    /**
     * Waits for the submitted tasks to be finished.
     */
    void awaitUntilDone();

}
