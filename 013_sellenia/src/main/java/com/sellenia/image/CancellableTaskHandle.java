package com.sellenia.image;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task waiting to run, which can be cancelled until it starts.
 */
class CancellableTaskHandle {

    /** The work of the task; it may throw. */
    @FunctionalInterface
    interface Task {
        void runTask() throws Exception;
    }

    final Task task;

    final AtomicBoolean cancellationHandle = new AtomicBoolean(false);

    CancellableTaskHandle(Task task) {
        this.task = task;
    }

    void cancel() {
        cancellationHandle.set(true);
    }
}
