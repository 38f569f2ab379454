/*
 * Hands the main page response to a FloorsWorker on the single-thread queue executor, where the
 * blocking site, building and floor requests run.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;

class MainPageCallback extends HelperCallback {
    final ListFloorsTask listFloorsTask;

    MainPageCallback(ListFloorsTask listFloorsTask, Executor callbackExecutor, OperationCallback operationCallback) {
        super(callbackExecutor, operationCallback);
        this.listFloorsTask = listFloorsTask;
    }
    public void onComplete(HttpResponse result) {
        listFloorsTask.scraper.queueExecutor.execute(new FloorsWorker(this, listFloorsTask.scraper.callbackExecutor, listFloorsTask.callback, result));
    }
}
