/*
 * Checks the NCS login response. A 302 redirect whose Location contains auth_failed means bad
 * credentials and ends the login. Otherwise, the redirect request is queued as the next step,
 * provided cancel has not run.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;

class NcsLoginCallback extends HelperCallback {
    final NcsLoginTask ncsTask;

    NcsLoginCallback(NcsLoginTask ncsTaskForCallback, final Executor callbackExecutor, OperationCallback operationCallback) {
        super(callbackExecutor, operationCallback);
        this.ncsTask = ncsTaskForCallback;
    }

    public void onComplete(HttpResponse loginResult) {
        if (loginResult.getStatusLine().getStatusCode() == 302) {
            String location = loginResult.getFirstHeader("Location").getValue();
            if (location.contains("auth_failed")) {
                ncsTask.scraper.callbackExecutor.execute(new NcsFailedCredentialsNotifier(this));
                return;
            }
        }
        // Any other status, or a 302 pointing elsewhere, counts as accepted credentials.
        if (!ncsTask.scraper.acceptingRequests) {
            return;
        }
        ncsTask.scraper.queueExecutor.execute(new SpringRedirectTask(this, ncsTask.scraper.callbackExecutor, ncsTask.callback));
    }

}
