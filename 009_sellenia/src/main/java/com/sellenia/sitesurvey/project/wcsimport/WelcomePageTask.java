/*
 * First step of every login: a GET of the host's welcome page, whose body WelcomePageCallback uses
 * to choose between NCS and WCS login. The task carries the host, credentials and login callback
 * through to that choice.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpGet;

class WelcomePageTask extends FailReportingRunnable {

    final QueueingAsyncScraper scraper;
    final String host;
    final LoginCallback callback;
    final String userName;
    final String password;

    WelcomePageTask(QueueingAsyncScraper scraper, Executor callbackExecutor, OperationCallback operationCallback,
                            String host, LoginCallback loginCallback, String userName, String password) {
        super(callbackExecutor, operationCallback);
        this.scraper = scraper;
        this.host = host;
        this.callback = loginCallback;
        this.userName = userName;
        this.password = password;

    }

    public void doRun() {
        // Returns without a request if cancel ran after login queued this task. The future is
        // stored so that a later cancel aborts the GET.
        if (!scraper.acceptingRequests) {
            return;
        }
        Future<?> request = scraper.client.execute(new HttpGet(Urls.makeWelcomeUrl(host)),
                new WelcomePageCallback(this, scraper.callbackExecutor, callback));
        scraper.currentRequest = request;
    }
}
