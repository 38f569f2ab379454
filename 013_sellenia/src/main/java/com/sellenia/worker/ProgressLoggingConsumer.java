package com.sellenia.worker;

import com.sellenia.progress.SingleTaskProgressListener;

import java.util.function.BiConsumer;

/**
 * Hands each item on to the consumer and reports progress as the share of the expected number of
 * items done: started at the first item, completed at cleanup.
 */
class ProgressLoggingConsumer<TASK_ITEM, WORKER_WORKSPACE> implements BiConsumer<TASK_ITEM, WORKER_WORKSPACE> {

    private final BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer;
    private final int expectedTotal;
    private final SingleTaskProgressListener listener;
    private int done;

    ProgressLoggingConsumer(BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer, int expectedTotal,
            SingleTaskProgressListener listener) {
        this.consumer = consumer;
        this.expectedTotal = expectedTotal;
        this.listener = listener;
    }

    @Override
    public void accept(TASK_ITEM item, WORKER_WORKSPACE workspace) {
        if (done == 0) {
            listener.taskStarted();
        }
        consumer.accept(item, workspace);
        done++;
        if (expectedTotal > 0) {
            listener.taskProgress(Math.min(100.0, 100.0 * done / expectedTotal));
        }
    }

    void cleanup() {
        listener.taskCompleted();
    }
}
