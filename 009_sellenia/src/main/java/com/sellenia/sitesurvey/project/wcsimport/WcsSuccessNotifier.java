/*
 * Runs on the callback executor to call onSuccess on the login callback after a WCS login.
 */
package com.sellenia.sitesurvey.project.wcsimport;

class WcsSuccessNotifier implements Runnable {
    final WcsLoginCallback wcsCallback;

    WcsSuccessNotifier(WcsLoginCallback wcsCallback) {
        this.wcsCallback = wcsCallback;
    }

    @Override
    public void run() {
        wcsCallback.wcsTask.callback.onSuccess();
    }

}
