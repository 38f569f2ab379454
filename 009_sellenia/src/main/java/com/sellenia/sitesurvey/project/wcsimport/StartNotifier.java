/*
 * Runnable that calls onStart on an operation callback when the executor runs it.
 */
package com.sellenia.sitesurvey.project.wcsimport;

class StartNotifier implements Runnable {
    final OperationCallback callback;
    StartNotifier(OperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStart();
    }

}
