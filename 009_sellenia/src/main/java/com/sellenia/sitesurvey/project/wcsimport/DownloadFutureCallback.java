/*
 * Receives the outcome of a floor download and passes it to the task's download callback on the
 * callback executor. Success goes through DownloadedNotifier, failure through sendOnFail, and
 * cancel through DownloadCancelNotifier.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.File;

import org.apache.http.concurrent.FutureCallback;

class DownloadFutureCallback implements FutureCallback<File> {
    final File tempFile;
    final DownloadFloorTask downloadFloorTask;

    DownloadFutureCallback(DownloadFloorTask downloadFloorTask, File temporaryFile) {
        this.downloadFloorTask = downloadFloorTask;
        this.tempFile = temporaryFile;
    }

    @Override
    public void completed(File downloadFile) {
        // The temporary file is not deleted here; DownloadedNotifier removes it after the callback
        // has had it.
        downloadFloorTask.scraper.callbackExecutor.execute(new DownloadedNotifier(this, downloadFile));
    }

    @Override
    public void failed(final Exception ex) {
        QueueingAsyncScraper.sendOnFail(ex, downloadFloorTask.callback,
                downloadFloorTask.scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
    }

    @Override
    public void cancelled() {
        // On cancel the partly written file is deleted before the callback is notified; if the
        // delete fails, that is only logged.
        if (!tempFile.delete()) {
            QueueingAsyncScraper.LOGGER.info("Could not delete temporary file " + tempFile.getAbsolutePath());
        }
        downloadFloorTask.scraper.callbackExecutor.execute(new DownloadCancelNotifier(this));
    }

}
