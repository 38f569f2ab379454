/*
 * Second NCS login request: a GET to the host's Spring Security redirect URL, answered by
 * SpringRedirectCallback. The host comes from the NCS task, and the future is not stored, so
 * cancel does not abort this request.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.client.methods.HttpGet;

class SpringRedirectTask extends FailReportingRunnable {
    final NcsLoginCallback ncsCallback;

    SpringRedirectTask(NcsLoginCallback ncsCallback, Executor callbackExecutor, OperationCallback operationCallback) {
        super(callbackExecutor, operationCallback);
        this.ncsCallback = ncsCallback;
    }


    public void doRun() {
        ncsCallback.ncsTask.scraper.client.execute(new HttpGet(Urls.makeSpringSecurityRedirectUrl(ncsCallback.ncsTask.host)),
                new SpringRedirectCallback(this, ncsCallback.ncsTask.scraper.callbackExecutor, ncsCallback.ncsTask.callback));
    }
}
