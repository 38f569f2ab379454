/*
 * Uploads one project binary file to the cloud as a Runnable and shares state with its sibling
 * workers. That state is an exception slot where the first failure wins, counters for files
 * uploaded and the largest file size, a cancellation handle and a latch. A run skips the upload
 * once any worker has failed and counts down the latch on every path. After a successful upload it
 * advances the overall progress bar on the JavaFX thread.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public class ExportBinaryWorker implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(ExportBinaryWorker.class);

	private final AtomicInteger filesUploaded;
	private final AtomicLong largestFile;
	private final CountDownLatch doneSignal;
	private final ProjectFile bFile;
	private final CloudService cloudService;
	private final String path;
	private final String contentType;
	private final String accessToken;
	private final DoubleProgressReporter dblProgressDialog;
	/**
	 * Total number of files in this export and the denominator of the overall progress; the local
	 * size inside uploadBinaryFile is instead this one file's byte size.
	 */
	private final int size;
	private final AtomicReference<Exception> exception;
	private final CancellationHandle cancel;
	private final String taskId;
	private final XrayTraceBuilder xRayBuilder;

	public ExportBinaryWorker(final CountDownLatch doneSignal, final ProjectFile bFile, final CloudService cloudService, final String path, final String contentType, final String accessToken, final DoubleProgressReporter dblProgressDialog, final int size, final AtomicReference<Exception> exception, final CancellationHandle cancel, final String taskId, final AtomicInteger filesUploaded, final AtomicLong largestFile, final XrayTraceBuilder xRayBuilder) {
		this.doneSignal = doneSignal;
		this.bFile = bFile;
		this.cloudService = cloudService;
		this.path = path;
		this.contentType = contentType;
		this.accessToken = accessToken;
		this.dblProgressDialog = dblProgressDialog;
		this.size = size;
		this.exception = exception;
		this.cancel = cancel;
		this.taskId = taskId;
		this.filesUploaded = filesUploaded;
		this.largestFile = largestFile;
		this.xRayBuilder = xRayBuilder;
	}

	@Override
	public void run() {
		try {
			// Another worker has already failed, so this one does nothing except release the
			// latch.
			if (exception.get() == null) {
				if (cancel.isCancelled()) {
					throw new IOException(new CloudStorageException(ErrorCode.ACTION_CANCELLED, "User cancelled while exporting binary file - " + bFile.getName()));
				}
				uploadBinaryFile();

			}
		} catch (final Exception e) {
			// The failure is recorded as its own subsegment, tagged with the file name, before the
			// shared counters are reset.
			EntityUtils.createSubSegmentWithExceptionDetails(xRayBuilder, XrayTraceName.TYPE_CLOUD_START_UPLOAD_FILE.getValue(), e, Optional.of(bFile.getName()));
			resetCounterAndRaiseException(e);
		} finally {
			// Counted down on every path, including skips and failures, so the thread waiting on
			// the latch is released.
			doneSignal.countDown();
		}
	}

	/**
	 * Method to upload binary file to cloud.
	 * @throws CloudStorageException
	 * @throws IOException
	 */
	private void uploadBinaryFile() throws CloudStorageException, IOException {
		final String url = CloudServiceHelper.EKAPI_BASE_URL + this.path;
		LOGGER.debug("Uploading binary file: " + url);
		cloudService.invokeCallWithAutoLogin(() -> {
			final long size = this.bFile.getSize();
			if (size < 0) {
				throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Failed to determine size for binary file while uploading " + bFile.getName());
			}
			// True when this file is bigger than any seen so far; both this flag and the shared
			// counter are passed to the upload helper.
			final boolean isLargestFile = size > this.largestFile.get();
			CloudServiceHelper.uploadBinaryFile(url, contentType, accessToken, cancel, bFile, this.dblProgressDialog, isLargestFile, this.largestFile, size, this.taskId);
			//Update total progress details
			JavaFXUtil.runLaterInJfxThread(() -> {
				if (this.exception.get() == null && !cancel.isCancelled()) {
					String totalMessage = MessageFormat.format(Messages.getString("EkaConnect.Progress.Total"), 	//$NON-NLS-1$
							Integer.toString(this.filesUploaded.incrementAndGet()), 
							Integer.toString(this.size));
					// Example: with size 4 and the counter just raised to 3, progress is 0.75 and
					// the message shows 3 and 4.
					double progress = new Double(filesUploaded.get()) / new Double(this.size);
					// Once the last file is counted, the compareAndSet below sets the counter back
					// to 0, so the next export starts from zero.
					this.dblProgressDialog.updateTotalProgressDetails(progress, totalMessage);						
					//Set filesUploaded to zero if it is the last file
					this.filesUploaded.compareAndSet(this.size, 0);
				} else {
					//If the task failed or is cancelled, reset the counters
					resetCounterAndRaiseException(this.exception.get());
				}
			});
		});
	}

	private void resetCounterAndRaiseException(final Exception e) {
		this.filesUploaded.set(0);
		this.largestFile.set(0);
		// compareAndSet keeps the first exception recorded; later failures only reset the
		// counters.
		this.exception.compareAndSet(null, e);
		LOGGER.debug("Resetting counter to zero");
	}
}
