/*
 * Reads the welcome page body as text and picks the login flavour. A page containing NCS goes to
 * the scraper's NCS login and any other page to the WCS login, each queued as a new task with the
 * same host, credentials and callback.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

class WelcomePageCallback extends HelperCallback {
    final WelcomePageTask welcomeTask;

    WelcomePageCallback(WelcomePageTask welcomeTaskForCallback, Executor callbackExecutor, OperationCallback operationCallback) {
        super(callbackExecutor, operationCallback);
        this.welcomeTask = welcomeTaskForCallback;
    }

    public void onComplete(HttpResponse result) {
        try {
            // The whole body is read into one string. A read or parse error is reported through
            // onFail, and no login is attempted.
            String welcomePage = EntityUtils.toString(result.getEntity());
            if (welcomePage.contains("NCS")) {
                welcomeTask.scraper.handleNcsLogin(welcomeTask.host, welcomeTask.userName, welcomeTask.password, welcomeTask.callback);
            } else {
                welcomeTask.scraper.handleWcsLogin(welcomeTask.host, welcomeTask.userName, welcomeTask.password, welcomeTask.callback);
            }
        } catch (ParseException e) {
            QueueingAsyncScraper.sendOnFail(e, welcomeTask.callback, welcomeTask.scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
        } catch (IOException e) {
            QueueingAsyncScraper.sendOnFail(e, welcomeTask.callback, welcomeTask.scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
        }
    }
}
