/*
 * Base for queued work whose doRun may throw: run catches any Throwable, Errors included, logs it
 * and posts onFail for the callback on the executor, so doRun failures go to the callback rather
 * than out of run.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

public abstract class FailReportingRunnable implements Runnable
{
    private final static Logger LOGGER = Logger
        .getLogger(FailReportingRunnable.class);

    private final Executor executor;
    private final OperationCallback callback;

    public FailReportingRunnable(Executor executor, OperationCallback callback)
    {
        this.executor = executor;
        this.callback = callback;
    }

    public abstract void doRun();

    @Override
    public void run()
    {
        try
        {
            doRun();
        }
        catch (Throwable e)
        {
            QueueingAsyncScraper.sendOnFail(e, callback, executor, LOGGER);
        }
    }

}
