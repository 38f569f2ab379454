package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The request before any is sent: already done, nothing to cancel, no result.
 */
class NullFuture implements Future<Object> {

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() {
        return null;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) {
        return null;
    }
}
