/*
 * Adapts an async HTTP response callback to an OperationCallback: subclasses put response handling
 * in onComplete, and anything it throws, like a failed request, is logged and turned into onFail
 * on the callback executor. Cancellation is posted to the same executor as onCancel.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.apache.log4j.Logger;

public abstract class HelperCallback implements FutureCallback<HttpResponse>
{

    private static final Logger LOGGER = Logger.getLogger(HelperCallback.class);
    
    private final Executor callbackExecutor;
    
    final OperationCallback callback;

    public HelperCallback(
        Executor callbackExecutor,
        OperationCallback callback)
    {
        this.callbackExecutor = callbackExecutor;
        this.callback = callback;
    }

    @Override
    public void completed(HttpResponse result)
    {
        try
        {
            // Catching Throwable stops an exception from onComplete from escaping on the thread
            // that delivers the response and reports it to the caller instead.
            onComplete(result);
        }
        catch (Throwable e)
        {
            QueueingAsyncScraper.sendOnFail(e, callback, callbackExecutor,
                LOGGER);
        }
    }

    public abstract void onComplete(HttpResponse result);

    @Override
    public void failed(Exception ex)
    {
        QueueingAsyncScraper.sendOnFail(ex, callback, callbackExecutor, LOGGER);
    }

    @Override
    public void cancelled()
    {
        callbackExecutor.execute(() -> callback.onCancel());
    }
}
