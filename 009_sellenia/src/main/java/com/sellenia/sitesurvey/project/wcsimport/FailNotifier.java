/*
 * Runnable that delivers a failure cause to an operation callback's onFail when the executor runs
 * it.
 */
package com.sellenia.sitesurvey.project.wcsimport;

class FailNotifier implements Runnable {
    final OperationCallback callback;
    final Throwable t;

    FailNotifier(OperationCallback callback, Throwable t) {
        this.callback = callback;
        this.t = t;
    }

    @Override
    public void run() {
        callback.onFail(t);
    }

}
