/*
 * Third request of the NCS login: a GET to the flash check URL on the login host, whose response
 * goes to FlashCheckCallback.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.client.methods.HttpGet;

class FlashCheckTask extends FailReportingRunnable {
    final SpringRedirectCallback springRedirectCallback;

    FlashCheckTask(SpringRedirectCallback springRedirectCallback, Executor callbackExecutor, OperationCallback operationCallback) {
        super (callbackExecutor, operationCallback);
        this.springRedirectCallback = springRedirectCallback;
    }

    public void doRun() {
        // The future is not stored in currentRequest, so the scraper's cancel does not reach this
        // request. The acceptingRequests check was made by SpringRedirectCallback before this task
        // was queued.
        springRedirectCallback.springRedirectTask.ncsCallback.ncsTask.scraper.client.execute(new HttpGet(Urls.makeFlashCheckUrl(springRedirectCallback.springRedirectTask.ncsCallback.ncsTask.host)),
                new FlashCheckCallback(this, springRedirectCallback.springRedirectTask.ncsCallback.ncsTask.scraper.callbackExecutor, springRedirectCallback.springRedirectTask.ncsCallback.ncsTask.callback));

    }
}
