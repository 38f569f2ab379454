package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;

/**
 * A special {@link HelperCallback} that does nothing on completion.
 */
public class NoOpCallback extends HelperCallback {

    public NoOpCallback(Executor callbackExecutor, OperationCallback callback) {
        super(callbackExecutor, callback);
    }

    /**
     * Ignores the response; failure and cancellation still reach the callback through
     * HelperCallback.
     */
    @Override
    public void onComplete(HttpResponse response) {
    }
}
