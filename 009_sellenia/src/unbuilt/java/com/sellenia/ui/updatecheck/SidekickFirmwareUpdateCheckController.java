/*
 * Drives the firmware update dialog for a connected Sidekick device. start shows release-note
 * changes when the newest supported firmware differs from the installed one. The dialog's buttons
 * then either store a skip choice or run a background task, which downloads the package to a
 * temporary file and streams it to the device through Sidekick.SIDEKICK. Byte counts from both
 * streams feed one progress dialog, whose cancel button cancels that same task. A device state
 * listener hides the dialog on disconnect and is removed there or when the task ends, and results
 * are reported as JavaFX alerts.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.io.IOException;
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
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import org.apache.commons.lang.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SidekickFirmwareUpdateCheckController extends UpdateCheckController
		implements Sidekick.StateListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(
			SidekickFirmwareUpdateCheckController.class);

	private static final String TEMP_FILE_PREFIX = "firmware";
	private static final String TEMP_FILE_POSTFIX = ".bin";

	private final SidekickReleaseNotes releaseNotes;
	private final Version installedFirmwareVersion;
	/**
	 * Holds the user's startup-check choice and the skipped version; both are written from button
	 * handlers.
	 */
	private final SidekickFirmwareUpdateCheckSelection updateCheckSelection;

	private final ClientGateway clientGateway;
	private final SidekickDevice sidekickDevice;

	private final SystemFlags systemFlags;

	/**
	 * Replaced on each download press; read by the worker between stages and by
	 * cancelFirmwareUpdate.
	 */
	private Future<Void> firmwareUpdateTask;

	public SidekickFirmwareUpdateCheckController(WindowContext parent, String header, String description,
	                                             SidekickReleaseNotes releaseNotes,
	                                             Version installedFirmwareVersion,
	                                             SidekickFirmwareUpdateCheckSelection updateCheckSelection,
	                                             ClientGateway clientGateway, SidekickDevice device,
	                                             SystemFlags systemFlags, Runnable pushEssAction) {
		super(parent, header, description);

		this.releaseNotes = releaseNotes;
		this.installedFirmwareVersion = installedFirmwareVersion;
		this.updateCheckSelection = updateCheckSelection;

		this.clientGateway = clientGateway;
		this.sidekickDevice = device;

		this.systemFlags = systemFlags;

		// The three view actions are wired once here, so start only has to fill the content and
		// show the dialog.
		setSkipThisVersionAction();
		setDownloadAction(pushEssAction);
		addCheckForUpdatesAtStartupButtonListener();
	}

	private void addCheckForUpdatesAtStartupButtonListener() {
		// Each toggle of the checkbox is written straight to the user settings.
		view.onPressCheckForUpdatesAtStartup(
				(enabled) -> updateCheckSelection.setUpdateCheckEnabled(enabled));
	}

	private void setDownloadAction(Runnable pushEssAction) {
		view.setDownloadAction(() -> {
			// The optional extra action runs first, on the calling thread, before the dialog is
			// hidden; null skips it.
			if (pushEssAction != null) {
				pushEssAction.run();
			}
			// The parent is captured before hiding so the background task still has a window for
			// its progress dialog and alerts.
			WindowContext parentContext = view.getParent();
			view.hide();
			// This URL was resolved when the release notes were built; if it is null,
			// toExternalForm below throws inside the try, which ends in the logged error and the
			// error alert.
			URL firmwarePackageUrl = releaseNotes.getLatestSupportedVersionUrl();
			firmwareUpdateTask = CompletableFuture.runAsync(() -> {
				// The dialog's cancel callback cancels the future stored in firmwareUpdateTask,
				// which this task checks between the download and push stages.
				final ProgressDialog progressDialog =
						new ProgressDialog(parentContext, "",
						                   Messages.getString("SidekickFirmwareUpdateCheckController.DownloadProgressText"), 
						                   () -> cancelFirmwareUpdate());
				progressDialog.start();

				try {
					// The temporary name is the prefix followed by the current millisecond count;
					// deleteOnExit removes the file only when the JVM exits, not after the push.
					Path firmwarePackagePath = FilePathsUtil.createTemporaryFile(TEMP_FILE_PREFIX + new Date().getTime(),
					                                                             TEMP_FILE_POSTFIX);
					firmwarePackagePath.toFile().deleteOnExit();
					// A cancel issued before this point skips the download entirely.
					if (!firmwareUpdateTask.isCancelled()) {
						MutableInt length = new MutableInt();
						InputStream stream = ReleaseNotesFetcher.fetchFirmwarePackage(firmwarePackageUrl.toExternalForm(),
						                                                              length);
						// Here we bind the download progress to the stream.
						Files.copy(createInputStreamWithProgressMonitoring(progressDialog,
						                                                   Messages.getString("SidekickFirmwareUpdateCheckController.DownloadProgressText"),
						                                                   stream, length.intValue()),
						           firmwarePackagePath,
						           StandardCopyOption.REPLACE_EXISTING);
					}

					// A cancel during the download skips the push to the device.
					if (!firmwareUpdateTask.isCancelled()) {
						InputStream firmwarePackageStream = Files.newInputStream(firmwarePackagePath);
						// The count returned by available() is used both as the size handed to the
						// device and as the total for the progress bar.
						int firmwarePackageSize = firmwarePackageStream.available();
						// The progress gets updated by the stream itself.
						boolean pushUpdateSuccess =
								pushUpdate(createInputStreamWithProgressMonitoring(progressDialog,
								                                                   Messages.getString("SidekickFirmwareUpdateCheckController.UpdateProgressText"),
								                                                   firmwarePackageStream, firmwarePackageSize),
								           firmwarePackageSize, releaseNotes.getLatestSupportedVersion());

						// The error alert is shown when either the gateway or the device is
						// missing, or when the device reports failure; otherwise the info alert is
						// shown.
						if (this.clientGateway == null || this.sidekickDevice == null || !pushUpdateSuccess) {
							showError(parentContext);
						}
						else {
							showFirmwareUpdateInfoMessage(parentContext);
						}
					}
				} catch (Exception e) {
					LOGGER.error("Could not update firmware", e);
					showError(parentContext);
				}
				finally {
					// Runs after success, failure or an exception, so the disconnect listener
					// never outlives the task and the progress dialog is always closed on the AWT
					// thread.
					Sidekick.SIDEKICK.removeStateChangeListener(this);
					SwingUtilitiesSellenia.runInAwtThread(() -> progressDialog.end());
				}
			});
		});
	}

	/**
	 * Does nothing when no download has been started yet.
	 */
	private void cancelFirmwareUpdate() {
		if (firmwareUpdateTask != null) {
			firmwareUpdateTask.cancel(true);
		}
	}

	/**
	 * Wraps a stream so every successful read adds its byte count and reports it against
	 * downloadLength; for example, a 4096-byte read on a 10000-byte package moves the bar to 4096
	 * of 10000.
	 */
	private InputStream createInputStreamWithProgressMonitoring(final ProgressDialog progressDialog,
	                                                            final String progressMsg, final InputStream stream,
	                                                            final int downloadLength) {
		return new InputStream() {
			AtomicInteger readLength = new AtomicInteger(0);

			private void updateProgress() {
				progressDialog.update(0, downloadLength, readLength.get(), progressMsg);
			}

			@Override
			public int read() throws IOException {
				int ret = stream.read();
				// A single-byte read returns -1 at end of stream, so only non-negative results are
				// counted.
				if (ret >= 0) {
					readLength.incrementAndGet();
					updateProgress();
				}
				return ret;
			}

			@Override
			public int read(byte[] b) throws IOException {
				int ret = stream.read(b);
				// A result of 0 or -1 leaves the count and the progress unchanged.
				if (ret > 0) {
					readLength.addAndGet(ret);
					updateProgress();
				}
				return ret;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int ret = stream.read(b, off, len);
				if (ret > 0) {
					readLength.addAndGet(ret);
					updateProgress();
				}
				return ret;
			}
		};
	}
	private void setSkipThisVersionAction() {
		// Stores the supported version as skipped, then closes the dialog without downloading.
		view.setSkipThisVersionAction(() -> {
			updateCheckSelection.setSkipVersion(releaseNotes.getLatestSupportedVersion());
			view.hide();
		});
	}

	@Override
	public void start() {
		view.setCheckForUpdateAtStartUp(updateCheckSelection.isUpdateCheckEnabled());

		// When the installed firmware equals the newest supported version, nothing is shown and no
		// listener is added.
		if (!releaseNotes.getLatestSupportedVersion().equals(installedFirmwareVersion)) {
			// Registered so that a disconnect hides the dialog; it is removed on disconnect or in
			// the download task's finally block.
			Sidekick.SIDEKICK.addStateChangeListener(this);

			view.setHeader(Messages.getString("SidekickFirmwareUpdateCheckController.NewVersionAvailableTitle"));
			view.setDescription(formatNewVersionAvailableDescription(releaseNotes.getLatestSupportedVersion(),
			                                                         installedFirmwareVersion));
			view.setContent(
					releaseNotes.listChangesAfterTillInclusive(installedFirmwareVersion, releaseNotes.getLatestSupportedVersion()),
					releaseNotes.getHeadStyle());
			// Created after the header, description and content are set; the positioning call
			// below reads this dialog.
			view.createDialog();
			view.enableSkipThisVersionButton(true);
			// Inside this branch the versions differ, so the button is enabled and labelled with
			// the version that the download action fetches.
			view.enableDownloadButton(
					!releaseNotes.getLatestSupportedVersion().equals(installedFirmwareVersion),
					releaseNotes.getLatestSupportedVersion());
			view.show();
			view.getDialog().getDialog().setLocationRelativeToParent();
		}
	}

	/**
	 * Builds the description as markup: the installed-version sentence, two line breaks, the
	 * new-version sentence, two more breaks, then the intro to the list of changes.
	 */
	private static String formatNewVersionAvailableDescription(Version latestVersion,
	                                                           Version installedVersion) {
		StringBuilder text = new StringBuilder();

		text.append(MessageFormatter.format(
				Messages.getString("SidekickFirmwareUpdateCheckController.YouAreUsing"),
				installedVersion.getVersionNumber()));
		text.append("<br/><br/>");
		text.append(MessageFormatter.format(
				Messages.getString("SidekickFirmwareUpdateCheckController.UpdateDescription"),
				latestVersion.getVersionNumber()));
		text.append("<br/><br/>");
		text.append(Messages.getString("UpdateCheckController.ListOfChangesDescription"));

		return text.toString();
	}

	/**
	 * Static, taking the parent explicitly so the worker thread can call it; the alert itself is
	 * posted to the JavaFX thread.
	 */
	private static void showError(WindowContext parent) {
		String errorMsg = Messages.getString("SidekickFirmwareUpdateCheckController.ErrorText");
		JavaFXUtil.runLaterInJfxThread(
				() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR, Optional.of(errorMsg), errorMsg)));
	}

	private static void showFirmwareUpdateInfoMessage(WindowContext parent) {
		String infoMsg = Messages.getString("SidekickFirmwareUpdateCheckController.InfoText");
		JavaFXUtil.runLaterInJfxThread(
				() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.INFORMATION, Optional.of(infoMsg), infoMsg)));
	}

	/**
	 * Returns the device's own result unchanged; only on success it records the pending version
	 * and the current epoch second under the device serial.
	 */
	private boolean pushUpdate(InputStream stream, int size, Version version) {
		boolean success = Sidekick.SIDEKICK.sendFirmwareUpdate(stream, size);
		if(success) {
			systemFlags.setPendingFirmwareUpdateVersion(
					sidekickDevice.getInformation().getSerial(), version);
			systemFlags.setFWVersionUpdateTimestamp(
					sidekickDevice.getInformation().getSerial(), Instant.now().getEpochSecond());
		}
		return success;
	}

	@Override
	public void sidekickStateChanged(Sidekick.State oldState, Sidekick.State newState) {
		if(!newState.connected()) {
			Sidekick.SIDEKICK.removeStateChangeListener(this);
			Platform.runLater(view::hide);
		}
	}
}
