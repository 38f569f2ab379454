/*
 * Action that checks whether a newer release of the application is available. doAction fetches
 * release notes on a background thread behind a progress dialog, and closing that dialog cancels a
 * fetch that has not finished. The notes, the running version and the support expiration then go
 * to an update controller on the JavaFX thread. Fetch failures are mapped to specific warnings by
 * exception type.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.ProgressDialog;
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
import javafx.scene.control.Alert;

import nu.xom.Document;
import nu.xom.ParsingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.log4j.Logger;

public class CheckForEssUpdatesAction extends DisableableAction {

    private static final Logger LOG =
            Logger.getLogger(CheckForEssUpdatesAction.class);

    private final WindowContext parent;
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;
    /**
     * Queried on the fetch thread; a null result skips the fetch entirely.
     */
    private final Supplier<OffsetDateTime> supportExpirationSupplier;

    public CheckForEssUpdatesAction(
            WindowContext parent,
            UserSettings userSettings,
            SystemFlags systemFlags,
            Supplier<OffsetDateTime> supportExpirationSupplier,
            ReadOnlyBooleanProperty disabledProperty) {
        super(Messages.getString("CheckForEssUpdatesAction.ActionName"), disabledProperty); //$NON-NLS-1$
        this.parent = parent;
        this.userSettings = userSettings;
        this.systemFlags = systemFlags;
        this.supportExpirationSupplier = supportExpirationSupplier;
    }

    public void doAction() {
        // The releaseNotesUrl system property overrides the product's default release notes
        // address.
        FutureTask<Document> task = ReleaseNotesFetcher.fetchReleaseNotesLater(
                System.getProperty(
                        "releaseNotesUrl",   //$NON-NLS-1$
                        ProductInformationUtil.INSTANCE.getEssReleaseNotesUrl()));
        // Local to this call, so each run has its own flag; it is raised after the controller is
        // queued or after the check was skipped.
        Flag fetched = new Flag();
        Runnable onDialogClosed = () -> {
            if (!fetched.isRaised()) {
                // If the cancel comes before the fetch thread runs the task, FutureTask.run does
                // nothing and get throws CancellationException, which is caught below.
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
                Version currentVersion = Version.getInstance();
                OffsetDateTime expiration = supportExpirationSupplier.get();
                // Without a known version or expiration nothing is fetched and no message is
                // shown; the finally block still closes the dialog.
                if (expiration != null && currentVersion != null) {
                    // The task runs inline on this thread, so get never waits for another worker.
                    task.run();
                    Document document = task.get();

                    this.progressDialog.end();
                    EssReleaseNotes releaseNotes = new EssReleaseNotes(document, currentVersion, expiration);
                    EssUpdateCheckSelection updateCheckSelection = new EssUpdateCheckSelection(
                            userSettings, systemFlags);
                    JavaFXUtil.runLaterInJfxThread(
                            () -> {
                                try {
                                    // The controller is built inside the JavaFX callback, so a
                                    // NumberFormatException from it can only be caught here, not
                                    // by the fetch thread's handlers.
                                    new EssUpdateCheckController(
                                            parent,
                                            Messages.getString("CheckForEssUpdatesAction.DialogTitle"),
                                            Messages.getString("DefaultUpdateNotificationView.DownloadButtonText"),
                                            releaseNotes,
                                            currentVersion,
                                            updateCheckSelection)
                                                    .start();
                                } catch (NumberFormatException nfe) {
                                    LOG.error(nfe);
                                    showWarning(Messages.getString("CheckForUpdatesAction.VersionNumberErrorText"));
                                }
                            });
                }
                fetched.raise();
            } catch (VersionNotFoundException notFoundException) {
                LOG.info(notFoundException);
                showWarning(notFoundException.getMessage());
            } catch (CancellationException cancellationException) {
                // A task cancelled by closing the dialog ends here and is logged as a warning,
                // with no message to the user.
                LOG.warn("Interrupted fetching process", cancellationException);
            } catch (InterruptedException e) {
                LOG.warn(e);
            } catch (ExecutionException e) {
                try {
                    // Rethrowing the cause dispatches it to the catch clauses below by its type.
                    throw e.getCause();
                } catch (SocketTimeoutException cause) {
                    LOG.info("Timeout when fetching release notes", cause);
                    showWarning(Messages.getString("CheckForUpdatesAction.TimeouErrorText"));
                } catch (ConnectException cause) {
                    LOG.info("Could not reach server"); //$NON-NLS-1$
                    showWarning(Messages.getString("CheckForUpdatesAction.GenericErrorText"));
                } catch (SocketException cause) {
                    LOG.info("Aborted fetching release notes", cause); //$NON-NLS-1$
                } catch (ClientProtocolException cause) {
                    LOG.error(cause);
                    showWarning(Messages.getString("CheckForUpdatesAction.GenericErrorText"));
                } catch (IOException cause) {
                    LOG.error(cause);
                    showWarning(Messages.getString("CheckForUpdatesAction.GenericErrorText"));
                } catch (ParsingException cause) {
                    LOG.error(cause);
                    showWarning(Messages.getString("CheckForUpdatesAction.ParsingErrorText"));
                } catch (Throwable cause) {
                    LOG.error("Could not fetch release notes", cause); //$NON-NLS-1$
                    showWarning(Messages.getString("CheckForUpdatesAction.UnknownErrorText"));
                }
            } finally {
                // Ends the dialog on every path, including skipped fetches and the silent socket,
                // cancellation and interruption cases.
                if (this.progressDialog.isVisible()) {
                    this.progressDialog.end();
                }
            }
        };
        Thread fetchThread = new Thread(fetchTask, "Release notes fetcher"); //$NON-NLS-1$
        fetchThread.start();
    }

    /**
     * Package-private and replaced on each doAction; the close callback and the fetch thread both
     * end it.
     */
    ProgressDialog progressDialog;

    /**
     * Callers run on the fetch thread or inside a JavaFX callback, and the alert is always created
     * and shown on the JavaFX thread.
     */
    private void showWarning(String message) {
        JavaFXUtil.runLaterInJfxThread(
                () -> {
                    Alert alert = UIUtil.createAlert(
                            Alert.AlertType.WARNING, Optional.of(Messages.getString("CheckForUpdatesAction.DialogTitle")),
                            message);
                    this.parent.showAlert(alert);
                });
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // The event itself is ignored.
        return evt -> doAction();
    }

}
