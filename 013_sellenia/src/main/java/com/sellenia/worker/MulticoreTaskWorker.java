package com.sellenia.worker;

import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * A thread of a multicore task: takes items from the shared queue and hands each, with its own
 * workspace, to the consumer until the queue is empty or the task is cancelled.
 */
class MulticoreTaskWorker<TASK_ITEM, WORKER_WORKSPACE> extends Thread {

    private final ConcurrentLinkedQueue<TASK_ITEM> workList;
    private final WORKER_WORKSPACE workspace;
    private BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer;
    private Supplier<Boolean> cancelProgressSupport = () -> false;

    MulticoreTaskWorker(Optional<String> threadName, ConcurrentLinkedQueue<TASK_ITEM> workList, WORKER_WORKSPACE workspace) {
        this.workList = workList;
        this.workspace = workspace;
        threadName.ifPresent(this::setName);
    }

    void attachConsumer(BiConsumer<TASK_ITEM, WORKER_WORKSPACE> consumer) {
        this.consumer = consumer;
    }

    /** The supplier is asked before each item; true stops the worker. */
    void attachCancelProgressSupport(Supplier<Boolean> cancelProgressSupport) {
        this.cancelProgressSupport = cancelProgressSupport;
    }

    @Override
    public void run() {
        TASK_ITEM nextItem;
        while (!cancelProgressSupport.get() && (nextItem = workList.poll()) != null) {
            consumer.accept(nextItem, workspace);
        }
    }

    WORKER_WORKSPACE getWorkspace() {
        return workspace;
    }
}
