/*
 * Swing action that checks whether newer firmware is available for the connected scan device. It
 * fetches release notes on a background thread behind a cancellable progress dialog. From these it
 * picks the latest version matching the device's supported firmware major versions and the
 * supported protocol major version, then either opens the update controller or reports that
 * nothing is new. The two factories differ only in label and default release notes address, and
 * dialogs and alerts raised from the fetch thread are posted to the JavaFX thread.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.client.ClientGateway;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ProgressDialog;
import com.sellenia.util.Flag;

import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

import javax.swing.AbstractAction;

import nu.xom.Document;

import org.apache.log4j.Logger;

public class CheckForEspScanDeviceFirmwareUpdatesAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(CheckForEspScanDeviceFirmwareUpdatesAction.class);

    private final WindowContext parent;
    /**
     * Empty when the supported protocol major version is unknown, in which case doCheck reports no
     * new version without fetching.
     */
    private final OptionalInt supportedMajorProtocolVersion;
    private final ClientGateway clientGateway;
    private final ScanDevice scanDevice;
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;
    private final String releaseNotesUrl;

    public static CheckForEspScanDeviceFirmwareUpdatesAction createForNormalFirmware(
            WindowContext parent,
            OptionalInt supportedMajorProtocolVersion,
            ClientGateway clientGateway,
            ScanDevice scanDevice,
            UserSettings userSettings,
            SystemFlags systemFlags) {
        // The releaseNotesSidekickUrl system property, when set, replaces the product's default
        // release notes URL.
        return new CheckForEspScanDeviceFirmwareUpdatesAction(
                parent,
                supportedMajorProtocolVersion,
                clientGateway,
                scanDevice,
                userSettings,
                systemFlags,
                Messages.getString("CheckForSidekickFirmwareUpdatesAction.ActionName"),
                System.getProperty("releaseNotesSidekickUrl", ProductInformationUtil.INSTANCE.getSidekickReleaseNotesUrl()));
    }

    public static CheckForEspScanDeviceFirmwareUpdatesAction createForBetaFirmware(
            WindowContext parent,
            OptionalInt supportedMajorProtocolVersion,
            ClientGateway clientGateway,
            ScanDevice scanDevice,
            UserSettings userSettings,
            SystemFlags systemFlags) {
        // Reads the same releaseNotesSidekickUrl property as the normal factory, so when it is set
        // both factories use one address; otherwise the beta release notes URL applies.
        return new CheckForEspScanDeviceFirmwareUpdatesAction(
                parent,
                supportedMajorProtocolVersion,
                clientGateway,
                scanDevice,
                userSettings,
                systemFlags,
                Messages.getString("CheckForSidekickFirmwareUpdatesActionBeta.ActionName"),
                System.getProperty("releaseNotesSidekickUrl", ProductInformationUtil.INSTANCE.getBetaSidekickReleaseNotesUrl()));
    }

    private CheckForEspScanDeviceFirmwareUpdatesAction(WindowContext parent,
            OptionalInt supportedMajorProtocolVersion, ClientGateway clientGateway, ScanDevice scanDevice,
            UserSettings userSettings, SystemFlags systemFlags,
            String actionName, String releaseNotesUrl) {
        super(actionName);
        this.parent = parent;
        this.clientGateway = clientGateway;
        this.scanDevice = scanDevice;
        this.supportedMajorProtocolVersion = supportedMajorProtocolVersion;
        this.userSettings = userSettings;
        this.systemFlags = systemFlags;
        this.releaseNotesUrl = releaseNotesUrl;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        doCheck();
    }

    public void doCheck() {
        // Without both the device's supported firmware major versions and the protocol version
        // there is nothing to match against, so the user only gets the no-new-version
        // notification.
        if (!scanDevice.getCapabilities().supportedFirmwareMajorVersions().isPresent()
                || !this.supportedMajorProtocolVersion.isPresent()) {
            NotificationsUtil.createInfoNotification("",
                    Messages.getString("CheckForSidekickFirmwareUpdatesAction.NoNewVersion"),
                    this.parent);
            return;
        }

        FutureTask<Document> task = ReleaseNotesFetcher.fetchReleaseNotesLater(releaseNotesUrl);
        // A fresh flag for each check, raised only after the result has been shown or handed to
        // the JavaFX thread; it tells the close callback whether cancelling still matters.
        this.fetched = new Flag();
        // Closing the dialog before the fetch finished cancels the task without interrupting it;
        // the dialog is ended either way.
        Runnable onDialogClosed = () -> {
            if (!fetched.isRaised()) {
                task.cancel(false);
            }
            this.progressDialog.end();
        };
        this.progressDialog = new ProgressDialog(
                this.parent,
                Messages.getString("CheckForUpdatesAction.DialogTitle"),
                Messages.getString("CheckForUpdatesAction.ProgressBarText"),
                () -> onDialogClosed.run());
        this.progressDialog.start(Optional.empty(), Optional.empty());
        Runnable fetchTask = () -> {
            try {
                // The FutureTask runs synchronously on this thread, so get returns at once with
                // its result or throws its failure wrapped in ExecutionException.
                task.run();
                Document document = task.get();
                // The progress dialog is closed before parsing and comparing, so the result
                // appears without the progress bar behind it.
                this.progressDialog.end();
                Version currentVersion = Version.fromString(this.scanDevice.getInformation().getFirmware());

                SidekickReleaseNotes releaseNotes = new SidekickReleaseNotes(document,
                        this.scanDevice.getCapabilities().supportedFirmwareMajorVersions().get(),
                        this.supportedMajorProtocolVersion.getAsInt());

                Version latestSupportedVersion = releaseNotes.getLatestSupportedVersion();
                SidekickFirmwareUpdateCheckSelection updateCheckSelection = new SidekickFirmwareUpdateCheckSelection(
                        this.userSettings, this.systemFlags);

                // Any difference counts as an update, so the controller opens when the device
                // firmware differs from the latest supported version in either direction.
                if (!latestSupportedVersion.equals(currentVersion)) {
                    JavaFXUtil.runLaterInJfxThread(
                            () -> {
                                new SidekickFirmwareUpdateCheckController(
                                        this.parent,
                                        Messages.getString("CheckForSidekickFirmwareUpdatesAction.DialogTitle"),
                                        Messages.getString("DefaultUpdateNotificationView.UpdateButtonText"),
                                        releaseNotes,
                                        currentVersion,
                                        updateCheckSelection,
                                        this.clientGateway,
                                        this.scanDevice,
                                        this.systemFlags)
                                                .start();
                            });
                } else {
                    this.showMessage(Alert.AlertType.INFORMATION,
                            Messages.getString("CheckForSidekickFirmwareUpdatesAction.DialogTitle"),
                            Messages.getString("SidekickFirmwareUpdateCheckController.NoNewVersionAvailableDescription"));
                }
                fetched.raise();
            } catch (VersionNotFoundException notFoundException) {
                LOGGER.info(notFoundException);
                this.showMessage(Alert.AlertType.WARNING, notFoundException.getMessage());
            } catch (InterruptedException e) {
                LOGGER.warn(e);
            } catch (ExecutionException e) {
                try {
                    // Rethrowing the cause lets it be logged with its own stack trace; every cause
                    // gets the same generic warning.
                    throw e.getCause();
                } catch (Throwable cause) {
                    LOGGER.error("Could not fetch release notes", cause);
                    this.showMessage(Alert.AlertType.WARNING, Messages.getString("CheckForUpdatesAction.GenericErrorText"));
                }
            } finally {
                // Ends the dialog on every exit path, including the interrupted case that shows no
                // message.
                if (this.progressDialog.isVisible()) {
                    this.progressDialog.end();
                }
            }
        };
        Thread fetchThread = new Thread(fetchTask, "Release notes fetcher");
        fetchThread.start();
    }

    /**
     * Uses the generic update-check dialog title.
     */
    private void showMessage(AlertType alertType, String message) {
        showMessage(alertType, Messages.getString("CheckForUpdatesAction.DialogTitle"), message);
    }

    private void showMessage(AlertType alertType, String title, String message) {
        // Alerts are built and shown on the JavaFX thread because the callers run on the fetch
        // thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            Alert alert = UIUtil.createAlert(alertType, Optional.of(title), message);
            this.parent.showAlert(alert);
        });
    }

    /**
     * Volatile because the close callback reading it and the fetch thread raising it may run on
     * different threads; doCheck replaces it on each call.
     */
    private volatile Flag fetched = new Flag();
    /**
     * Replaced on each doCheck and ended by both the close callback and the fetch thread.
     */
    private ProgressDialog progressDialog;

}
