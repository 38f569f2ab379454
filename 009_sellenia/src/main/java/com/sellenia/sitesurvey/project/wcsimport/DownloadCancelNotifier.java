/*
 * Runs on the callback executor after a download request is cancelled and calls onCancel on the
 * floor task's download callback.
 */
package com.sellenia.sitesurvey.project.wcsimport;

class DownloadCancelNotifier implements Runnable {
    final DownloadFutureCallback downloadFutureCallback;

    DownloadCancelNotifier(DownloadFutureCallback downloadFutureCallback) {
        this.downloadFutureCallback = downloadFutureCallback;
    }

    @Override
    public void run() {
        downloadFutureCallback.downloadFloorTask.callback.onCancel();
    }

}
