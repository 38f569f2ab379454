/*
 * Startup thread that refreshes the stored cloud tokens once, then releases the service's
 * userInitedLatch. Calls waiting in ensureUserInited go on whether the refresh succeeded, failed
 * or was skipped.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;

import java.io.IOException;
import java.util.Optional;

class InitialTokenRefreshThread extends Thread {
    final DefaultCloudService cloudService;

    InitialTokenRefreshThread(DefaultCloudService cloudService, String name) {
        super(name);
        this.cloudService = cloudService;
    }

    @Override
    public void run() {
        try {

            // Without a stored refresh token no request is made, and the stored values stay as
            // they are.
            if (cloudService.systemSettings.getCloudRefreshToken() != null && !cloudService.systemSettings.getCloudRefreshToken().isEmpty()) {
                cloudService.authenticateUsingRefreshToken(Optional.empty());
            } 
        } catch (CloudStorageException | IOException ex) {

            DefaultCloudService.LOGGER.warn("Authentication expired");
            AuthenticationDebugCode.logIfDetailsShown(
                () -> String.format("Initial token refresh failed: %s",ex));
        } finally {
            // Released in finally, so even an unexpected exception cannot leave callers blocked on
            // startup.
            cloudService.userInitedLatch.countDown();
        }

    }

}
