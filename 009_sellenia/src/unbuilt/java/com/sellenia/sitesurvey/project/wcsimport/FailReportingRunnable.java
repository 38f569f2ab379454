/*
 * Base for tasks that run doRun and pass any Throwable it throws, errors included, to
 * QueueingAsyncScraper.sendOnFail with the stored callback and executor, so run itself never
 * throws.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FailReportingRunnable implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(FailReportingRunnable.class);

    private final Executor executor;
    private final OperationCallback callback;

    public FailReportingRunnable(Executor executor, OperationCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            doRun();
        } catch (Throwable e) {
            QueueingAsyncScraper.sendOnFail(e, callback, executor, LOGGER);
        }
    }

    /**
     * Work done by the subclass; anything it throws goes to the failure path instead of the thread
     * running this task.
     */
    public abstract void doRun();
}
