/*
 * Base for async HTTP callbacks that sends failure and cancellation to an OperationCallback on a
 * given executor and leaves completed to subclasses. failed logs and posts onFail through
 * QueueingAsyncScraper.sendOnFail, and cancelled posts a CancelReportingTask, which reads the
 * package-visible callback field.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.apache.log4j.Logger;

public abstract class FailReportingCallback
    implements
    FutureCallback<HttpResponse>
{
    private static final Logger LOGGER = Logger
        .getLogger(FailReportingCallback.class);
    
    private final Executor executor;

    final OperationCallback callback;

    public FailReportingCallback(
        Executor executor,
        OperationCallback callback)
    {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void failed(Exception e)
    {
        QueueingAsyncScraper.sendOnFail(e, this.callback, executor, LOGGER);
    }

    @Override
    public void cancelled()
    {
        executor.execute(new CancelReportingTask(this));
    }

}
