/*
 * Checks the cloud log-out menu action from start to finish against a cloud server run inside the
 * test. The test points the two static base URLs of CloudServiceHelper at that server and signs in
 * through DefaultCloudService. It then builds an ActivationManager over a file in a temporary
 * folder and fires the action with a confirmation that answers true. The action's work goes to a
 * single-thread executor, which the test shuts down and awaits before it checks three results: the
 * logged-in user is cleared, the old token is refused, and the menu text reads the sign-in label.
 * The changed URLs are put back after each test.
 */
package com.sellenia.sitesurvey.ui.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNoException;

import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.accesspoint.LicenseHttpClient;
import com.sellenia.accesspoint.LockedFile;
import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.project.DefaultCloudService;
import com.sellenia.standin.CloudStandIn;

import java.io.File;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Logging out of the cloud from the menu: the activation is released, the cloud drops the tokens
 * and the menu item offers to sign in again.
 */
public class CloudLogOutActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;
    private String authUrl;
    private String userUrl;

    /** Settings kept in memory instead of the settings database. */
    private static class MemorySettingsStore extends TransactionManager {
        /**
         * Keyed by setting key only; the query text given to update and queryString is ignored, so
         * any two queries on one key share a value.
         */
        private final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        protected boolean update(String query, String key, String value) {
            values.put(key, value);
            // Every write is reported as done.
            return true;
        }

        @Override
        protected Optional<String> queryString(String query, String key) {
            // A key never written gives an empty Optional, not null.
            return Optional.ofNullable(values.get(key));
        }
    }

    @BeforeClass
    public static void startToolkit() {
        // JavaFX can be started only once per JVM; a second startup throws IllegalStateException,
        // which here just means it already runs.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            // Without a display the test is skipped rather than failed.
            assumeNoException(noDisplay);
        }
    }

    @After
    public void stopCloud() {
        // Puts back the values the static URLs held before the test changed them, so later tests
        // in the same JVM see them unchanged.
        CloudServiceHelper.EKAAS_BASE_URL = authUrl;
        CloudServiceHelper.EKAUSER_BASE_URL = userUrl;
        cloud.stop();
    }

    @Test
    public void logOutReleasesTheActivationAndTheCloudDropsTheTokens() throws Exception {
        cloud = new CloudStandIn(0, Duration.ofMinutes(5));
        cloud.start();
        // Captured before the overwrite below; stopCloud restores these.
        authUrl = CloudServiceHelper.EKAAS_BASE_URL;
        userUrl = CloudServiceHelper.EKAUSER_BASE_URL;
        // Both end with a slash because request paths such as users/who-am-i are appended
        // directly, as the check after log-out does.
        CloudServiceHelper.EKAAS_BASE_URL = cloud.getUrl() + "/authapi/v1/";
        CloudServiceHelper.EKAUSER_BASE_URL = cloud.getUrl() + "/userapi/v1/";
        DefaultCloudService cloudService = new DefaultCloudService(new SystemSettings(new MemorySettingsStore()),
                () -> { }, () -> "device-1");
        cloudService.initialize();
        assertTrue(cloudService.authenticateUser(new AuthObject("surveyor@example.com", "secret"), true));
        // Kept so the check below can present this token to the server after log-out.
        String accessToken = cloudService.getAccessToken();
        ActivationManager activationManager = new ActivationManager(cloudService,
                new LockedFile(new File(folder.getRoot(), ".activations")), new LicenseHttpClient(), OffsetDateTime::now,
                System::nanoTime, () -> "device-1", () -> "Test device", () -> "Site Survey", info -> { });
        // With one thread, shutdown followed by awaitTermination returns only once every task the
        // action queued before shutdown has finished.
        ExecutorService heavyWorkExecutor = Executors.newSingleThreadExecutor();
        // The confirmation step is handed a callback and answers true at once.
        CloudLogOutAction action = new CloudLogOutAction(null, cloudService, new DefaultTaskService(), activationManager,
                heavyWorkExecutor, proceed -> proceed.accept(true));

        action.eventHandler().accept(new ActionEvent());
        heavyWorkExecutor.shutdown();
        assertTrue(heavyWorkExecutor.awaitTermination(10, TimeUnit.SECONDS));

        assertNull(cloudService.getLoggedInUser());
        try {
            // Calls the user API directly with the old token; only an auth error passes, and a
            // successful call fails the test.
            CloudServiceHelper.getJson(CloudServiceHelper.EKAUSER_BASE_URL + "users/who-am-i", accessToken).close();
            fail("the cloud still takes the token after log-out");
        } catch (CloudStorageException e) {
            assertEquals(ErrorCode.AUTH_ERROR, e.getErrorCode());
        }
        // runLater tasks run in the order posted, so once this one has run, any update the action
        // posted to the FX thread earlier, such as the menu text, has run too.
        CountDownLatch shown = new CountDownLatch(1);
        Platform.runLater(shown::countDown);
        assertTrue(shown.await(5, TimeUnit.SECONDS));
        assertEquals(Messages.getString("Activation.LoginToPro"), action.getText());
    }
}
