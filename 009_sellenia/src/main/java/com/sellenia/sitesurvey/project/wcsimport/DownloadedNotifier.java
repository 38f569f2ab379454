/*
 * Hands the downloaded file to the download callback as a stream factory, then deletes the
 * temporary file.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.File;

class DownloadedNotifier implements Runnable {
    final File file;
    final DownloadFutureCallback downloadFutureCallback;

    DownloadedNotifier(DownloadFutureCallback downloadFutureCallback, File file) {
        this.downloadFutureCallback = downloadFutureCallback;
        this.file = file;
    }

    @Override
    public void run() {
        // onSuccess runs before the delete, so the callback must open and read the stream during
        // this call. Once the delete succeeds, a later create() finds no file.
        downloadFutureCallback.downloadFloorTask.callback.onSuccess(new DownloadedStreamFactory(this));
        if (!downloadFutureCallback.tempFile.delete()) {
            QueueingAsyncScraper.LOGGER.info("Could not delete temporary file " + downloadFutureCallback.tempFile.getAbsolutePath());
        }
    }

}
