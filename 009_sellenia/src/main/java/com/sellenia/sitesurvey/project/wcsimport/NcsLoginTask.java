/*
 * Sends the NCS login form as a UTF-8 URL-encoded POST of the user name and password to the host's
 * NCS login URL, and NcsLoginCallback judges the response. The task holds the host, credentials
 * and login callback for the rest of the chain, which reaches them through this object.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

class NcsLoginTask extends FailReportingRunnable {

    final String host;
    final String userName;
    final String password;
    final LoginCallback callback;
    final QueueingAsyncScraper scraper;

    NcsLoginTask(QueueingAsyncScraper scraper, Executor callbackExecutor, OperationCallback operationCallback, String host, String userName,
                         String password, LoginCallback callback) {
        super (callbackExecutor, operationCallback);
        this.scraper = scraper;
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.callback = callback;
    }


    public void doRun() {
        if (!scraper.acceptingRequests) {
            return;
        }
        HttpPost httpPost = new HttpPost(Urls.makeNcsLoginUrl(host));
        try {
            // Naming UTF-8 explicitly can throw the checked UnsupportedEncodingException, which
            // becomes onFail with no request sent.
            httpPost.setEntity(new UrlEncodedFormEntity(ScraperUtil.createNcsLoginParameters(userName, password), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            QueueingAsyncScraper.sendOnFail(e, callback, scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
            return;
        }
        // The future is not kept in currentRequest, so cancel cannot abort this POST once it is
        // sent.
        scraper.client.execute(httpPost, new NcsLoginCallback(this, scraper.callbackExecutor, callback));
    }
}
