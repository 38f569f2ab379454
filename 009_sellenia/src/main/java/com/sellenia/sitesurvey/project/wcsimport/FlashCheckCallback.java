/*
 * Last step of the NCS login chain, which handles the flash check response and ends the login. A
 * 200 status posts success on the callback executor; any other status reports a login-failed error
 * through sendOnFail. The scraper and the login callback are reached by walking back through the
 * task and callback objects of the earlier steps.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import com.sellenia.locale.Messages;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;

class FlashCheckCallback extends HelperCallback {
    final FlashCheckTask flashCheckTask;

    FlashCheckCallback(FlashCheckTask flashCheckTask, Executor callbackExecutor, OperationCallback operationCallback) {
        super(callbackExecutor, operationCallback);
        this.flashCheckTask = flashCheckTask;
    }

    public void onComplete(HttpResponse flashCheckResult) {
        if (flashCheckResult.getStatusLine().getStatusCode() == 200) {
            flashCheckTask.springRedirectCallback.springRedirectTask.ncsCallback.ncsTask.scraper.callbackExecutor.execute(new SuccessNotifier(this));
        } else {
            QueueingAsyncScraper.sendOnFail(new Exception(Messages.getString("QueueingAsyncScraper.LoginFailed")), flashCheckTask.springRedirectCallback.springRedirectTask.ncsCallback.ncsTask.callback,
                    flashCheckTask.springRedirectCallback.springRedirectTask.ncsCallback.ncsTask.scraper.callbackExecutor, QueueingAsyncScraper.LOGGER);
        }
    }

}
