/*
 * Ends the WCS login. A response that ScraperUtil judges to be a redirect to the welcome page
 * counts as success, and anything else as rejected credentials; each result is reported on the
 * callback executor.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;

class WcsLoginCallback extends HelperCallback {

    final WcsLoginTask wcsTask;

    WcsLoginCallback(WcsLoginTask wcsTask, Executor callbackExecutor, OperationCallback operationCallback) {
        super(callbackExecutor, operationCallback);
        this.wcsTask = wcsTask;
    }

    public void onComplete(HttpResponse result) {
        if (!ScraperUtil.isWelcomePageRedirect(result)) {
                wcsTask.scraper.callbackExecutor.execute(new WcsFailedCredentialsNotifier(this));
        } else {
                wcsTask.scraper.callbackExecutor.execute(new WcsSuccessNotifier(this));
            }
    }

}
