/*
 * Holds a one-way cancelled flag shared across threads and runs the registered callbacks once,
 * when the first cancel sets it. Callbacks are copied under the monitor and run after it is
 * released, so no callback runs while the lock is held; a callback registered after cancellation
 * runs at once on the registering thread.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handle to allow cancellation and executing a runnable when cancelling.
 */
public class CancellationHandle {

    private volatile boolean cancelled = false;
    private final List<Runnable> runWhenCancelled = new ArrayList<>();

    public void cancel() {
        List<Runnable> callbacks = null;
        synchronized (this) {
            if (!cancelled) {
                cancelled = true;
                // Only the first cancel copies the list, so repeated calls run no callback twice.
                callbacks = new ArrayList<>(runWhenCancelled);
            }
        }
        if (callbacks != null) {
            callbacks.forEach(Runnable::run);
        }
    }

    public void runWhenCancelled(Runnable runnable) {
        boolean runNow = false;
        synchronized (this) {
            // Checking and adding under the same lock as cancel means a runnable is either queued
            // before the copy or run here, never lost.
            if (cancelled) {
                runNow = true;
            } else {
                runWhenCancelled.add(runnable);
            }
        }
        if (runNow) {
            runnable.run();
        }
    }

    public boolean isCancelled() {
        // always read from main memory
        return cancelled;
    }

    public void throwIOExceptionIfCancelled(String message) throws IOException {
        if (cancelled) {
            throw new IOException(new CloudStorageException(ErrorCode.ACTION_CANCELLED, message));
        }
    }

    public void throwCloudExceptionIfCancelled(String message) throws CloudStorageException {
        if (cancelled) {
            throw new CloudStorageException(ErrorCode.ACTION_CANCELLED, message);
        }
    }

    @Override
    public String toString() {
        return "Cancelled: " + cancelled;
    }
}
