/*
 * Runs on the callback executor to tell the login callback that the NCS login rejected the
 * credentials.
 */
package com.sellenia.sitesurvey.project.wcsimport;

class NcsFailedCredentialsNotifier implements Runnable {
    final NcsLoginCallback ncsCallback;

    NcsFailedCredentialsNotifier(NcsLoginCallback ncsCallback) {
        this.ncsCallback = ncsCallback;
    }

    @Override
    public void run() {
        ncsCallback.ncsTask.callback.onFailedCredentials();
    }

}
