/*
 * Sends the WCS login form as a UTF-8 URL-encoded POST of the user name and password, and
 * WcsLoginCallback judges the response. The request is recorded as currentRequest so cancel can
 * abort it.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

class WcsLoginTask extends FailReportingRunnable {

    final String host;
    final String userName;
    final String password;
    final LoginCallback callback;
    final QueueingAsyncScraper scraper;

    WcsLoginTask(QueueingAsyncScraper scraper, Executor callbackExecutor, OperationCallback operationCallback, String host, String userName,
                         String password, LoginCallback callback) {
        super (callbackExecutor, operationCallback);
        this.scraper = scraper;
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.callback = callback;
    }


    public void doRun() {
        HttpPost httpPost = new HttpPost(Urls.makeLoginUrl(host));
        try {
            // An unsupported-encoding error is reported through onFail, and no request is sent.
            httpPost.setEntity(new UrlEncodedFormEntity(ScraperUtil.createLoginParameters(userName, password), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            QueueingAsyncScraper.sendOnFail(e, callback, scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
            return;
        }
        // Checked after the form is built and just before sending, so a cancel made while this
        // task waited in the queue stops the login.
        if (!scraper.acceptingRequests) {
            return;
        }
        Future<?> request = scraper.client.execute(httpPost, new WcsLoginCallback(this, scraper.callbackExecutor, callback));
        scraper.currentRequest = request;
    }
}
