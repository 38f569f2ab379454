/*
 * Uploads one project binary file to the cloud. It runs as one of several workers that share a
 * latch, a first-error slot, an upload counter and a largest-size holder. A worker skips its
 * upload once any worker has recorded an error, and it counts down the latch on every path. After
 * a successful upload it advances the total progress on the JavaFX thread.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportBinaryWorker implements Runnable {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExportBinaryWorker.class);
  /**
   * Shared count of finished files across all workers; reset to 0 after the last file or on error.
   */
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
   * Total number of files in the export, used as the progress denominator.
   */
  private final int size;
  private final AtomicReference<Exception> exception;
  private final CancellationHandle cancel;
  private final String taskId;

  public ExportBinaryWorker(CountDownLatch doneSignal,
      ProjectFile bFile,
      CloudService cloudService,
      String path,
      String contentType,
      String accessToken,
      DoubleProgressReporter dblProgressDialog,
      int size,
      AtomicReference<Exception> exception,
      CancellationHandle cancel,
      String taskId,
      AtomicInteger filesUploaded,
      AtomicLong largestFile) {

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
  }

  @Override
  public void run() {
    try {
      // Once any worker has stored an error, the remaining workers only count down the latch.
      if (exception.get() == null) {
        if(cancel.isCancelled()) {
          throw new IOException(new CloudStorageException(
              ErrorCode.ACTION_CANCELLED, 
              "User cancelled while exporting binary file - " + bFile.getName()
              ));
        }
        uploadBinaryFile();
      }
    } catch (Exception e) {
      // Catches everything, including the cancellation, so the failure lands in the shared
      // reference instead of escaping the executor.
      resetCounterAndRaiseException(e);
    }
    finally {
      // Counts down on every path, so the thread awaiting the latch is always released.
      doneSignal.countDown();
    }
  }

  private void uploadBinaryFile() throws CloudStorageException, IOException {
    String fullUrl = CloudServiceHelper.EKAPI_BASE_URL + path;
    LOGGER.debug("Uploading binary file: " + fullUrl);
    cloudService.invokeCallWithAutoLogin(() -> { 
      long fileSize = bFile.getSize();
      // A negative size means the size could not be read, so the upload is refused.
      if (fileSize < 0) {
        throw new CloudStorageException(
            ErrorCode.PRO_INTERNAL_ERROR, 
            "Failed to determine size for binary file while uploading "
            + bFile.getName());
      }
      boolean isLargestFile = false;
      // The flag and the shared holder are both handed to the helper along with this file's size.
      if (fileSize > largestFile.get()) {
        isLargestFile = true;
      }
      CloudServiceHelper.uploadBinaryFile(
          fullUrl,
          contentType,
          accessToken,
          cancel,
          bFile,
          dblProgressDialog,
          isLargestFile,
          largestFile,
          fileSize,
          taskId
          );

      // The counter and the dialog are touched only on the JavaFX thread, so these updates run one
      // at a time.
      JavaFXUtil.runLaterInJfxThread(() -> { 
        
        if (exception.get() == null && !cancel.isCancelled()) {
          String label = MessageFormat.format(
              Messages.getString("EkaConnect.Progress.Total"),
              Integer.toString(filesUploaded.incrementAndGet()),
              Integer.toString(size));
          // Example: the 3rd of 4 files gives label arguments 3 and 4 and value 0.75; at 4 of 4,
          // compareAndSet resets the counter to 0 for the next export.
          double value = (double)filesUploaded.get()/size;
          dblProgressDialog.updateTotalProgressDetails( value, label);
          filesUploaded.compareAndSet(size,0);   
        } 
        else {
            // If only cancellation happened, the shared error is null and stays null, but the
            // counters are still reset.
            resetCounterAndRaiseException(exception.get());
        }
      });
    });

  }

  /**
   * Zeroes both shared counters and records the error only when none is stored yet, so the first
   * failure wins.
   */
  private void resetCounterAndRaiseException(Exception e) {
    filesUploaded.set(0);
    largestFile.set(0);
    exception.compareAndSet(null,e);
    LOGGER.debug("Resetting counter to zero");
  }
}
