/*
 * First step of listing floors: it POSTs to the main page URL of the logged-in host and passes the
 * response to MainPageCallback. It keeps the future as currentRequest so cancel can abort it.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpPost;

class ListFloorsTask extends FailReportingRunnable {
    final ListFloorsCallback callback;
    final QueueingAsyncScraper scraper;

    ListFloorsTask(QueueingAsyncScraper scraper, Executor callbackExecutor, OperationCallback operationCallback, ListFloorsCallback callback) {
        super(callbackExecutor, operationCallback);
        this.scraper = scraper;
        this.callback = callback;
    }

    public void doRun() {
        HttpPost airmagnetPost = new HttpPost(Urls.makeAirmagnetMainPageUrl(scraper.host));
        // The request object is built first, but nothing is sent if cancel has run.
        if (!scraper.acceptingRequests) {
            return;
        }
        Future<?> request = scraper.client.execute(airmagnetPost, new MainPageCallback(this, scraper.callbackExecutor, callback));
        scraper.currentRequest = request;
    }

}
