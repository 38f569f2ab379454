/*
 * Queued task that starts one asynchronous POST for a floor's archive and streams the body into a
 * new temporary .tar.gz file. It pairs a DownloadConsumer, which writes the file, with a
 * DownloadFutureCallback, which reports success, failure or cancel. It records the pending request
 * on the scraper so cancel can abort it.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.commons.io.FilePathsUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.nio.client.methods.ZeroCopyConsumer;

class DownloadFloorTask extends FailReportingRunnable {
    final QueueingAsyncScraper scraper;
    final ScrapedFloor floorToDownload;
    final DownloadCallback callback;

    DownloadFloorTask(QueueingAsyncScraper scraper, Executor callbackExecutor, OperationCallback operationCallback,
                              ScrapedFloor floorToDownload, DownloadCallback callback) {
        super(callbackExecutor, operationCallback);
        this.scraper = scraper;
        this.floorToDownload = floorToDownload;
        this.callback = callback;
    }

    @Override
    public void doRun() {
        // Sends nothing if cancel has run since this task was queued.
        if (!scraper.acceptingRequests) {
            return;
        }
        HttpPost downloadPost = new HttpPost(Urls.makeDownloadUrl(scraper.host, floorToDownload.site.id, floorToDownload.building.id, floorToDownload.id));

        File temporaryFile;
        try {
            // The file is created before the request so that the consumer and the callback share
            // it. A creation failure reaches the download callback as onFail.
            temporaryFile = FilePathsUtil.createTemporaryFile("WCS_" + floorToDownload.name, ".tar.gz").toFile();
            ZeroCopyConsumer<File> consumer = new DownloadConsumer(this, temporaryFile);
            FutureCallback<File> futureCallback = new DownloadFutureCallback(this, temporaryFile);
            Future<?> request = scraper.client.execute(HttpAsyncMethods.create(downloadPost), consumer, futureCallback);
            // Stored so that the scraper's cancel acts on this download.
            scraper.currentRequest = request;
        } catch (IOException e1) {
            QueueingAsyncScraper.sendOnFail(e1, callback, scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
        }
    }
}
