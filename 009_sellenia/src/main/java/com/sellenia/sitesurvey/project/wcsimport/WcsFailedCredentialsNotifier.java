/*
 * Runs on the callback executor to tell the login callback that the WCS login rejected the
 * credentials.
 */
package com.sellenia.sitesurvey.project.wcsimport;

class WcsFailedCredentialsNotifier implements Runnable {
    final WcsLoginCallback wcsCallback;

    WcsFailedCredentialsNotifier(WcsLoginCallback wcsCallback) {
        this.wcsCallback = wcsCallback;
    }

    @Override
    public void run() {
        wcsCallback.wcsTask.callback.onFailedCredentials();
    }

}
