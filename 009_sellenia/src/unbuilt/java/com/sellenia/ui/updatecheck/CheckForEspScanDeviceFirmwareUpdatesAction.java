/*
 * Checks whether newer firmware exists for a connected scan device and, if it does, opens the
 * firmware update dialog. The constructor fixes the release notes URL from the beta flag and the
 * device type. doCheck shows a progress dialog whose cancel action cancels the pending fetch. A
 * background thread then runs the fetch, parses the notes against the device's supported firmware
 * major versions and the supported protocol major version, and compares the latest supported
 * version with the device's current firmware. UI work from that thread is posted to the JavaFX
 * thread, and the fetched flag tells the cancel action whether the work has finished.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.client.ClientGateway;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.scandevice.SidekickUtil;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.Flag;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.scene.control.Alert.AlertType;

import nu.xom.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckForEspScanDeviceFirmwareUpdatesAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(CheckForEspScanDeviceFirmwareUpdatesAction.class);

    private final WindowContext parent;
    private final OptionalInt supportedMajorProtocolVersion;
    private final ClientGateway clientGateway;
    private final SidekickDevice sidekickDevice;
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;
    private final String releaseNotesUrl;

    /**
     * Read by the cancel action and raised by the background thread, hence volatile; it is raised
     * only after a check finishes without an exception.
     */
    private volatile Flag fetched = new Flag();
    /**
     * Assigned on each doCheck call; the cancel action, the background thread and its finally
     * block all reach the dialog through this field.
     */
    private ProgressDialog progressDialog;

    /**
     * Public constructor
     * 
     * @param parent parent component which acts as parent for progress dialog
     *               and others
     */
    public CheckForEspScanDeviceFirmwareUpdatesAction(WindowContext parent,
                                                      OptionalInt supportedMajorProtocolVersion,
                                                      ClientGateway clientGateway,
                                                      SidekickDevice sidekickDevice,
                                                      UserSettings userSettings,
                                                      SystemFlags systemFlags,
                                                      boolean beta) {

        this.parent = parent;
        this.clientGateway = clientGateway;
        this.sidekickDevice = sidekickDevice;
        this.supportedMajorProtocolVersion = supportedMajorProtocolVersion;
        this.userSettings = userSettings;
        this.systemFlags = systemFlags;
        // The device's vendor and model decide between the Sidekick two and Sidekick one URLs.
        this.releaseNotesUrl = getSidekickReleaseNotesUrl(beta, SidekickUtil.isSidekickTwoDevice(sidekickDevice.getInformation().getVendor(), sidekickDevice.getInformation().getModel()));
    }

    public void doCheck(Runnable finisher) {
        // Without the device's supported firmware majors or a supported protocol major the notes
        // cannot be parsed, so only a no-new-version notification is shown; the finisher is not
        // run on this path.
        if (!sidekickDevice.getCapabilities().supportedFirmwareMajorVersions().isPresent() || !supportedMajorProtocolVersion.isPresent()) {
            NotificationsUtil.createInfoNotification("", Messages.getString("CheckForSidekickFirmwareUpdatesAction.NoNewVersion"));
            return;
        }

        // Start fetching release notes in a separate thread
        FutureTask<Document> releaseNotesFetcherTask = ReleaseNotesFetcher.fetchReleaseNotesLater(releaseNotesUrl);

        // Create the progress dialog
        progressDialog = new ProgressDialog(parent, Messages.getString("CheckForUpdatesAction.DialogTitle"), Messages.getString("CheckForUpdatesAction.ProgressBarText"), () -> {
            // If we did not finish fetching yet, cancel the task
            if (!fetched.isRaised()) {
                // cancel(false) does not interrupt a fetch already running; it only marks the task
                // cancelled, so its result is no longer delivered.
                releaseNotesFetcherTask.cancel(false);
            }

            progressDialog.end();
        });
        progressDialog.start();

        // Setup the thread doing parsing of the fetched release notes
        Runnable releaseNotesParser = () -> {
            // FutureTask.run executes the fetch on this thread, so the following get returns
            // without waiting, or throws if the task was cancelled or its fetch failed.
            try {
                // Do fetching. Note! Blocks for some time
                releaseNotesFetcherTask.run();

                // Get the fetched release notes document
                Document releaseNotesDocument = releaseNotesFetcherTask.get();

                // The fetching is done, close the progress dialog
                progressDialog.end();

                // Get current version from the ScanDevice
                Version current = Version.fromString(sidekickDevice.getInformation().getFirmware());

                // Parse the release notes
                SidekickReleaseNotes releaseNotes = new SidekickReleaseNotes(releaseNotesDocument, sidekickDevice.getCapabilities().supportedFirmwareMajorVersions().get(), supportedMajorProtocolVersion.getAsInt());

                // Check selected versions
                Version latestSupportedVersion = releaseNotes.getLatestSupportedVersion();
                SidekickFirmwareUpdateCheckSelection selection = new SidekickFirmwareUpdateCheckSelection(userSettings, systemFlags);
                // Any difference, including a device newer than the notes' latest supported
                // version, opens the update dialog; only an exact match reports that no new
                // version is available.
                if (!latestSupportedVersion.equals(current)) {
                    // The controller builds UI, so it is created and started on the JavaFX thread;
                    // it receives the finisher, which this class never runs itself.
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        SidekickFirmwareUpdateCheckController controller = new SidekickFirmwareUpdateCheckController(parent,
                                Messages.getString("CheckForSidekickFirmwareUpdatesAction.DialogTitle"),
                                Messages.getString("DefaultUpdateNotificationView.UpdateButtonText"),
                                releaseNotes,
                                current,
                                selection,
                                clientGateway,
                                sidekickDevice,
                                systemFlags,
                                finisher);

                        controller.start();
                    });
                } else {
                    showMessage(AlertType.INFORMATION,
                                Messages.getString("CheckForSidekickFirmwareUpdatesAction.DialogTitle"),
                                Messages.getString("SidekickFirmwareUpdateCheckController.NoNewVersionAvailableDescription"));
                }

                // Set that the fetched succeeded
                fetched.raise();
                // Returning keeps the success path out of the catch blocks; the finally block
                // still runs.
                return;
            } catch (VersionNotFoundException e) {
                // The exception's own message becomes the warning text.
                LOGGER.info("Version not found", e);
                showMessage(AlertType.WARNING, e.getMessage());
            } catch (InterruptedException e) {
                LOGGER.warn("Thread interrupted", e);
            } catch (ExecutionException e) {
                // Starts as the wrapper so that something is always logged; throwing and catching
                // getCause() unwraps it, and a null cause would surface as the
                // NullPointerException raised by the throw.
                Throwable cause = e;
                try {
                    throw e.getCause();
                } catch (Throwable cause1) {
                    cause = cause1;
                }
                LOGGER.error("Could not fetch release notes", cause);
                showMessage(AlertType.WARNING, Messages.getString("CheckForUpdatesAction.GenericErrorText"));
            } finally {
                // Should the dialog be left lingering around
                if (progressDialog.isVisible()) {
                    // Closes the dialog on paths that failed before the end call inside the try.
                    progressDialog.end();
                }
            }
        };

        // Start the parser thread
        new Thread(releaseNotesParser, "Release notes fetcher").start();
    }

    /**
     * Uses the generic update-check dialog title.
     */
    private void showMessage(AlertType type, String message) {
        showMessage(type, Messages.getString("CheckForUpdatesAction.DialogTitle"), message);
    }

    private void showMessage(AlertType type, String title, String message) {
        // Callers run on the background thread, so the alert is created and shown on the JavaFX
        // thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            ContextAlert alert = AlertUtil.createAlert(type, Optional.of(title), message);
            parent.showAlert(alert);
        });
    }

    /**
     * A system property, when set, overrides the configured URL. Example: with beta true,
     * isSidekickTwo false and releaseNotesSidekickOneUrl unset, the result is ProductConfig's beta
     * Sidekick one URL.
     */
    public static String getSidekickReleaseNotesUrl(boolean beta, boolean isSidekickTwo) {
        if (isSidekickTwo) {
            return System.getProperty(
                    "releaseNotesSidekickTwoUrl",
                    beta ? ProductConfig.INSTANCE.getBetaReleaseNotesSidekickTwoUrl() : ProductConfig.INSTANCE.getReleaseNotesSidekickTwoUrl());
        }
        return System.getProperty(
                "releaseNotesSidekickOneUrl",
                beta ? ProductConfig.INSTANCE.getBetaReleaseNotesSidekickOneUrl() : ProductConfig.INSTANCE.getReleaseNotesSidekickOneUrl());
    }

}
