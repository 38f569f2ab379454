/*
 * Adapts the HTTP client's FutureCallback for responses to an OperationCallback. A subclass
 * handles the response in onComplete; a throw there and a failed request both go to
 * QueueingAsyncScraper.sendOnFail, while cancellation calls callback.onCancel through the callback
 * executor.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HelperCallback implements FutureCallback<HttpResponse> {
    private static final Logger LOGGER = LoggerFactory.getLogger(HelperCallback.class);

    private final Executor callbackExecutor;
    /**
     * Package-private so subclasses in this package can report results to the same callback.
     */
    final OperationCallback callback;

    public HelperCallback(Executor callbackExecutor, OperationCallback callback) {
        this.callbackExecutor = callbackExecutor;
        this.callback = callback;
    }

    @Override
    public void completed(HttpResponse response) {
        // A throw from onComplete is reported as a failure of the operation instead of reaching
        // the caller of completed.
        try {
            onComplete(response);
        } catch (Throwable e) {
            QueueingAsyncScraper.sendOnFail(e, callback, callbackExecutor, LOGGER);
        }
    }

    public abstract void onComplete(HttpResponse response);

    @Override
    public void failed(Exception e) {
        QueueingAsyncScraper.sendOnFail(e, callback, callbackExecutor, LOGGER);
    }

    @Override
    public void cancelled() {
        // onCancel is handed to callbackExecutor, not run on the thread that reports the
        // cancellation.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }
}
