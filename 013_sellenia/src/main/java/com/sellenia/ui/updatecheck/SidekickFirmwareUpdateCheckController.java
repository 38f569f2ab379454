/*
 * Drives the firmware update dialog for a scan device: start() shows release notes when the latest
 * supported firmware differs from the installed one, and the dialog's buttons either record a
 * version to skip or run a download-and-install job. That job runs off the UI thread. It downloads
 * the package to a temporary file through a progress-monitoring stream, then reopens the file and
 * sends it to the device through the client gateway with a second monitored stream. The progress
 * dialog's cancel callback cancels the shared task future, which the job checks between stages.
 * Results appear as JavaFX alerts, and the progress dialog is closed on the AWT thread.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.client.ClientGateway;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ProgressDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javafx.scene.control.Alert;

import org.apache.commons.lang.mutable.MutableInt;
import org.apache.log4j.Logger;

public class SidekickFirmwareUpdateCheckController extends UpdateCheckController
{
    private static final Logger LOGGER =
        Logger.getLogger(SidekickFirmwareUpdateCheckController.class);

    private static final String TEMP_FILE_PREFIX = "firmware";
    private static final String TEMP_FILE_POSTFIX = ".bin";

    private final SidekickReleaseNotes releaseNotes;
    private final Version installedFirmwareVersion;
    private final SidekickFirmwareUpdateCheckSelection updateCheckSelection;
    private final ClientGateway clientGateway;
    private final ScanDevice scanDevice;
    private final SystemFlags systemFlags;
    /**
     * Assigned each time the download action runs; read both by the job itself, to check for
     * cancellation, and by cancelFirmwareUpdate.
     */
    private Future<Void> firmwareUpdateTask;

    public SidekickFirmwareUpdateCheckController(
        WindowContext windowContext,
        String header,
        String description,
        SidekickReleaseNotes releaseNotes,
        Version installedFirmwareVersion,
        SidekickFirmwareUpdateCheckSelection updateCheckSelection,
        ClientGateway clientGateway,
        ScanDevice scanDevice,
        SystemFlags systemFlags)
    {
        super(windowContext, header, description);

        this.releaseNotes = releaseNotes;
        this.installedFirmwareVersion = installedFirmwareVersion;
        this.updateCheckSelection = updateCheckSelection;
        this.clientGateway = clientGateway;
        this.scanDevice = scanDevice;
        this.systemFlags = systemFlags;

        // Button actions and the startup-check listener are wired in the constructor, so they
        // exist before start() shows the view.
        setSkipThisVersionAction();
        setDownloadAction();
        addCheckForUpdatesAtStartupButtonListener();
    }

    private void addCheckForUpdatesAtStartupButtonListener()
    {
        // Persists the checkbox state on each toggle, not when the dialog closes.
        view.onPressCheckForUpdatesAtStartup(
                isSelected -> updateCheckSelection.setUpdateCheckEnabled(isSelected));
    }

    private void setDownloadAction()
    {
        view.setDownloadAction(() ->
        {
            // Captured before the view is hidden; the job uses it for the progress dialog and for
            // both alerts.
            WindowContext parent = view.getParent();
            view.hide();

            // Resolved before the job starts, so the job downloads the version that was latest
            // when the button was pressed.
            final URL downloadFirmwareURL = releaseNotes.getLatestSupportedVersionUrl();

            // Cancelling a CompletableFuture does not interrupt its running body, so the job polls
            // isCancelled between the download and push stages rather than being stopped mid-copy.
            firmwareUpdateTask = CompletableFuture.runAsync(() ->
            {
                ProgressDialog progressDialog = new ProgressDialog(
                    parent,
                    "",
                    Messages.getString("SidekickFirmwareUpdateCheckController.DownloadProgressText"),
                    () -> cancelFirmwareUpdate());

                progressDialog.start(Optional.empty(), Optional.empty());
                try
                {
                    // The millisecond timestamp in the prefix keeps file names distinct between
                    // runs; the file is removed when the JVM exits.
                    final Path firmwareFilePath = FilePathsUtil.createTemporaryFile(TEMP_FILE_PREFIX + new Date().getTime(), TEMP_FILE_POSTFIX);
                    firmwareFilePath.toFile().deleteOnExit();

                    // download firmware update
                    if(!firmwareUpdateTask.isCancelled())
                    {
                        MutableInt mutableInt = new MutableInt();
                        // The size reported through mutableInt becomes the download dialog's
                        // maximum.
                        InputStream downloadStream = ReleaseNotesFetcher.fetchFirmwarePackage(downloadFirmwareURL.toExternalForm(), mutableInt);

                        InputStream inStream = createInputStreamWithProgressMonitoring(
                            progressDialog,
                            Messages.getString("SidekickFirmwareUpdateCheckController.DownloadProgressText"),
                            downloadStream,
                            mutableInt.intValue());

                        // REPLACE_EXISTING lets the copy write to the path created above; without
                        // it, Files.copy refuses a target that already exists.
                        Files.copy(inStream, firmwareFilePath, StandardCopyOption.REPLACE_EXISTING);
                    }

                    // push firmware update from downloaded file
                    if(!firmwareUpdateTask.isCancelled())
                    {
                        // read from inputstream will not be intercepted
                        InputStream inStream = Files.newInputStream(firmwareFilePath);
                        // available() on the freshly opened file stream is taken as the full file
                        // size, both for the progress maximum and for the length sent to the
                        // device.
                        int dataSize = inStream.available();

                        InputStream uploadStream = createInputStreamWithProgressMonitoring(
                            progressDialog,
                            Messages.getString("SidekickFirmwareUpdateCheckController.UpdateProgressText"), inStream,
                            dataSize);

                        // The version recorded as pending is the latest supported version, the
                        // same one whose URL was downloaded.
                        boolean isSuccess = pushUpdate(uploadStream, dataSize, releaseNotes.getLatestSupportedVersion());

                        // A failed push, or a missing gateway or device, ends in the error alert.
                        if (null != clientGateway && null != scanDevice && isSuccess)
                        {
                            showFirmwareUpdateInfoMessage(parent);
                        }
                        else
                        {
                            showError(parent);
                        }
                    }
                }
                catch (final Exception effe)
                {
                    LOGGER.error("Could not update firmware", effe);
                    showError(parent);
                }
                finally
                {
                    // Runs whether the job succeeds, fails or is cancelled, so the progress dialog
                    // is closed on the AWT thread in every case.
                    SwingUtilitiesSellenia.runInAwtThread(() -> { progressDialog.end(); });
                }
            });
        });
    }

    private void cancelFirmwareUpdate()
    {
        // Null until the first download starts; cancelling a future that has already finished has
        // no effect.
        if((firmwareUpdateTask != null))
        {
            firmwareUpdateTask.cancel(true);
        }
    }

    private InputStream createInputStreamWithProgressMonitoring(ProgressDialog progressDialog, String progressDialogMessage, InputStream inputStream, int dataSize)
    {
        // Each call creates a fresh counter starting at 0, so upload progress does not continue
        // from the download total.
        return new ProgressMonitoringInputStream(this, progressDialog, dataSize, progressDialogMessage, inputStream);
    }

    private void setSkipThisVersionAction()
    {
        view.setSkipThisVersionAction(() ->
        {
            // Stores the latest supported version so shouldSkip can match it later; the view is
            // then hidden and nothing is downloaded.
            updateCheckSelection.setSkipVersion(releaseNotes.getLatestSupportedVersion());
            view.hide();
        });
    }

    @Override
    public void start()
    {
        // The checkbox reflects the stored preference even when no update dialog follows.
        view.setCheckForUpdateAtStartUp(updateCheckSelection.isUpdateCheckEnabled());

        // Nothing is shown when the installed firmware equals the latest supported version; any
        // difference, older or newer, opens the dialog.
        if ( ! releaseNotes.getLatestSupportedVersion().equals(installedFirmwareVersion))
        {
            view.setHeader(Messages.getString("SidekickFirmwareUpdateCheckController.NewVersionAvailableTitle"));
            view.setDescription(formatNewVersionAvailableDescription(
                                    releaseNotes.getLatestSupportedVersion(),
                                    installedFirmwareVersion));
            // Content is the release-note nodes after the installed version, up to and including
            // the latest supported one, styled with the notes' head style.
            view.setContent(
                releaseNotes.listChangesAfterTillInclusive(
                    installedFirmwareVersion,
                    releaseNotes.getLatestSupportedVersion()),
                releaseNotes.getHeadStyle());
        view.createDialog();
            view.enableSkipThisVersionButton(true);
            // The flag is true here, because the enclosing branch already requires the two
            // versions to differ.
            view.enableDownloadButton(
                ! releaseNotes.getLatestSupportedVersion().equals(installedFirmwareVersion),
                releaseNotes.getLatestSupportedVersion());
            view.show();

            view.getDialog().getDialog().setLocationRelativeToParent();
        }
    }

    private static String formatNewVersionAvailableDescription(
        Version latestVersion,
        Version installedVersion)
    {
        // Builds HTML in this order: the installed-version sentence, an empty line, the update
        // sentence, an empty line, then the list heading; each pair of br tags makes one empty
        // line.
        StringBuilder builder = new StringBuilder();
        builder.append(MessageFormatter.format(
            Messages.getString("SidekickFirmwareUpdateCheckController.YouAreUsing"),
            installedVersion.getVersionNumber()));
        builder.append("<br/>");
        builder.append("<br/>");
        builder.append(MessageFormatter.format(
            Messages.getString("SidekickFirmwareUpdateCheckController.UpdateDescription"),
            latestVersion.getVersionNumber()));
        builder.append("<br/>");
        builder.append("<br/>");
        builder.append(Messages.getString("UpdateCheckController.ListOfChangesDescription"));

        return(builder.toString());
    }

    private static void showError(final WindowContext parent)
    {
        String errorText = Messages.getString("SidekickFirmwareUpdateCheckController.ErrorText");
        // The job runs on a pool thread, but alerts must be shown on the JavaFX thread, so display
        // is deferred to it.
        JavaFXUtil.runLaterInJfxThread(
            () -> parent.showAlert(UIUtil.createAlert(Alert.AlertType.ERROR, Optional.of(errorText), errorText)));
    }

    private static void showFirmwareUpdateInfoMessage(final WindowContext parent)
    {
        String infoText = Messages.getString("SidekickFirmwareUpdateCheckController.InfoText");
        JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(UIUtil.createAlert(Alert.AlertType.INFORMATION, Optional.of(infoText), infoText)));
    }

    private boolean pushUpdate(final InputStream firmwarePackageValue, final int updateFileLength,
            final Version version)
    {
        // Only a true result from the gateway records the pending version and timestamp under this
        // device's serial; a failure leaves the flags untouched.
        final boolean result = clientGateway.sendFirmwareUpdate(scanDevice, firmwarePackageValue, updateFileLength);

        if(result)
        {
            systemFlags.setPendingFirmwareUpdateVersion(scanDevice.getInformation().getSerial(), version);
            // The timestamp is stored in epoch seconds.
            systemFlags.setFWVersionUpdateTimestamp(scanDevice.getInformation().getSerial(), Instant.now().getEpochSecond());
        }

        return result;
    }

}
