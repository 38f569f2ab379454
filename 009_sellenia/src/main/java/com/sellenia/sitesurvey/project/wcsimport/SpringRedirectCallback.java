/*
 * Queues the flash check as the last login step once the redirect response arrives, unless cancel
 * has run. The response itself is not inspected, so any status moves on.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;

class SpringRedirectCallback extends HelperCallback {
    final SpringRedirectTask springRedirectTask;

    SpringRedirectCallback(SpringRedirectTask springRedirectTask,  Executor callbackExecutor, OperationCallback operationCallback) {
        super(callbackExecutor, operationCallback);
        this.springRedirectTask = springRedirectTask;
    }

    public void onComplete(HttpResponse springRedirectResult) {
        if (!springRedirectTask.ncsCallback.ncsTask.scraper.acceptingRequests) {
            return;
        }
        // The next request is queued rather than sent here, so that it is issued from the queue
        // thread like the other steps.
        springRedirectTask.ncsCallback.ncsTask.scraper.queueExecutor.execute(new FlashCheckTask(this, springRedirectTask.ncsCallback.ncsTask.scraper.callbackExecutor, springRedirectTask.ncsCallback.ncsTask.callback));
    }

}
