/*
 * Runs on the callback executor to report a finished NCS login, reaching the login callback back
 * through each earlier step's object.
 */
package com.sellenia.sitesurvey.project.wcsimport;

class SuccessNotifier implements Runnable {
    final FlashCheckCallback flashCheckCallback;

    SuccessNotifier(FlashCheckCallback flashCheckCallback) {
        this.flashCheckCallback = flashCheckCallback;
    }

    @Override
    public void run() {
        flashCheckCallback.flashCheckTask.springRedirectCallback.springRedirectTask.ncsCallback.ncsTask.callback.onSuccess();
    }

}
