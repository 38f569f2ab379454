/*
 * A menu action that checks for a newer application release. eventHandler runs doAction, which
 * fetches the release notes on a background thread behind a cancellable progress dialog. The
 * thread needs both the current version and the support expiration date. With both present it
 * parses the notes and opens the update dialog on the JavaFX thread. Fetch, cancel and parse
 * failures are logged, and most of them become warning alerts. The local fetched flag lets the
 * dialog's cancel action skip cancelling once the thread has finished.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.util.Flag;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;

import nu.xom.Document;
import nu.xom.ParsingException;

import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckForEssUpdatesAction extends DisableableAction {

    private static final Logger LOG = LoggerFactory.getLogger(CheckForEssUpdatesAction.class);

    private final WindowContext parent;
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;
    private final Supplier<OffsetDateTime> supportExpirationSupplier;

    /**
     * Replaced on each doAction call; the cancel action and the background thread read it through
     * this field.
     */
    ProgressDialog progressDialog;

    /**
     * Public constructor
     *
     * @param parent parent component which acts as parent for progress dialog
     *               and others
     */
    public CheckForEssUpdatesAction(WindowContext parent, UserSettings userSettings, SystemFlags systemFlags, Supplier<OffsetDateTime> supportExpirationSupplier, ReadOnlyBooleanProperty disableProperty) {
        super(Messages.getString("CheckForEssUpdatesAction.ActionName"), disableProperty);
        this.parent = parent;
        this.userSettings = userSettings;
        this.systemFlags = systemFlags;
        this.supportExpirationSupplier = supportExpirationSupplier;
    }

    public void doAction() {

        // Start fetching release notes in a separate thread
        FutureTask<Document> releaseNotesFetcherTask = ReleaseNotesFetcher.fetchReleaseNotesLater(System.getProperty("releaseNotesUrl", ProductConfig.INSTANCE.getReleaseNotesUrl()));

        // Local to this call, so each run gets its own flag; it is raised only when the thread
        // finishes without an exception.
        final Flag fetched = new Flag();

        // Create the progress dialog
        progressDialog = new ProgressDialog(parent, Messages.getString("CheckForUpdatesAction.DialogTitle"), Messages.getString("CheckForUpdatesAction.ProgressBarText"), () -> {
            // If we did not finish fetching yet, cancel the task
            if (!fetched.isRaised()) {
                // cancel(false) leaves a running fetch alone but marks the task cancelled, so the
                // later get throws the CancellationException that is caught below.
                releaseNotesFetcherTask.cancel(false);
            }

            progressDialog.end();
        });
        progressDialog.start();

        // Setup the thread doing parsing of the fetched release notes
        Runnable releaseNotesParser = () -> {
            try {
                Version current = Version.getInstance();
                OffsetDateTime supportExpiration = supportExpirationSupplier.get();
                // If either value is missing, nothing is fetched or shown; the flag is still
                // raised and the finally block closes the dialog.
                if (supportExpiration != null && current != null) {

                    // Do fetching. Note! Blocks for some time
                    releaseNotesFetcherTask.run();

                    // Get the fetched release notes document
                    Document releaseNotesDocument = releaseNotesFetcherTask.get();

                    // The fetching is done, close the progress dialog
                    progressDialog.end();

                    // Parse the release notes
                    EssReleaseNotes releaseNotes = new EssReleaseNotes(releaseNotesDocument, current, supportExpiration);

                    // Check selected versions
                    EssUpdateCheckSelection selection = new EssUpdateCheckSelection(userSettings, systemFlags);

                    // The controller is built on the JavaFX thread, so a NumberFormatException
                    // raised there never reaches this try and needs its own catch.
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        try {
                            EssUpdateCheckController controller = new EssUpdateCheckController(parent,
                                    Messages.getString("CheckForEssUpdatesAction.DialogTitle"),
                                    Messages.getString("DefaultUpdateNotificationView.DownloadButtonText"),
                                    releaseNotes,
                                    current,
                                    selection);

                            controller.start();
                        } catch (NumberFormatException e) {
                            LOG.error("Error parsing version " + current, e);
                            showWarning(Messages.getString("CheckForUpdatesAction.VersionNumberErrorText"));
                        }
                    });
                }

                // Set that the fetched succeeded
                fetched.raise();
                // Returning skips the catch blocks but not the finally block.
                return;
            } catch (VersionNotFoundException e) {
                LOG.info("VersionNotFoundException", e);
                showWarning(e.getMessage());
            } catch (CancellationException e) {
                LOG.warn("Interrupted fetching process", e);
            } catch (InterruptedException e) {
                LOG.warn("InterruptedException", e);
            } catch (ExecutionException e) {
                // Rethrowing the cause sorts it by type; subclasses have to come before
                // IOException, and ConnectException has to come before its superclass
                // SocketException.
                try {
                    throw e.getCause();
                } catch (SocketTimeoutException e2) {
                    LOG.info("Timeout when fetching release notes", e2);
                    showWarning(Messages.getString("CheckForUpdatesAction.TimeouErrorText"));
                } catch (ConnectException e2) {
                    LOG.info("Could not reach server");
                    showWarning(Messages.getString("CheckForUpdatesAction.GenericErrorText"));
                } catch (SocketException e2) {
                    LOG.info("Aborted fetching release notes", e2);
                } catch (ClientProtocolException e2) {
                    LOG.error("ClientProtocolException", e2);
                    showWarning(Messages.getString("CheckForUpdatesAction.GenericErrorText"));
                } catch (IOException e2) {
                    LOG.error("IOException", e2);
                    showWarning(Messages.getString("CheckForUpdatesAction.GenericErrorText"));
                } catch (ParsingException e2) {
                    LOG.error("ParsingException", e2);
                    showWarning(Messages.getString("CheckForUpdatesAction.ParsingErrorText"));
                } catch (Throwable cause1) {
                    LOG.error("Could not fetch release notes", cause1);
                    showWarning(Messages.getString("CheckForUpdatesAction.UnknownErrorText"));
                }
            } finally {
                // Should the dialog be left lingering around
                if (progressDialog.isVisible()) {
                    progressDialog.end();
                }
            }
        };

        // Start the parser thread
        new Thread(releaseNotesParser, "Release notes fetcher").start();
    }


    /**
     * Called from the background thread, so the alert is created and shown on the JavaFX thread
     * under the generic update-check title.
     */
    private void showWarning(String message) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            ContextAlert alert = AlertUtil.createAlert(AlertType.WARNING, Optional.of(Messages.getString("CheckForUpdatesAction.DialogTitle")), message);
            parent.showAlert(alert);
        });
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each event starts a new check, with its own fetch task, flag, dialog and thread.
        return event -> doAction();
    }
}
