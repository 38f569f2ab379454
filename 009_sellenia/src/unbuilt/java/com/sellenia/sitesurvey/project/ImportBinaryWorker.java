/*
 * Downloads one project binary file from the remote store. It works like the export worker,
 * sharing a latch, a first-error slot, a download counter and a largest-size holder with the other
 * workers. It does nothing once any worker has recorded an error, counts down the latch on every
 * path, and on success advances the total progress on the JavaFX thread.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportBinaryWorker implements Runnable {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(ImportBinaryWorker.class);
  private final AtomicInteger filesDownloaded;
  private final AtomicLong largestFile;
  private final CountDownLatch doneSignal;
  private final ProjectFile bFile;
  private final ProjectService projectService;
  private final DoubleProgressReporter dblProgressDialog;
  /**
   * Total number of files in the import, used as the progress denominator.
   */
  private final int size;
  private final AtomicReference<Exception> exception;
  private final CancellationHandle cancel;

  public ImportBinaryWorker(CountDownLatch doneSignal,
      ProjectFile bFile,
      ProjectService projectService,
      DoubleProgressReporter dblProgressDialog,
      int size,
      AtomicReference<Exception> exception,
      CancellationHandle cancel,
      AtomicInteger filesDownloaded,
      AtomicLong largestFile) {

    this.doneSignal = doneSignal;
    this.bFile = bFile;
    this.projectService = projectService;
    this.dblProgressDialog = dblProgressDialog;
    this.size = size;
    this.exception = exception;
    this.cancel = cancel;
    this.filesDownloaded = filesDownloaded;
    this.largestFile = largestFile;
  }

  @Override
  public void run() {
    try {
      // Once another worker has failed, this one only counts down the latch.
      if (exception.get() == null) {
        // Cancellation becomes an IOException here, so it follows the same catch path as any other
        // failure.
        cancel.throwIOExceptionIfCancelled("User cancelled while importing file - " + bFile.getName());
        InputStream data = bFile.getData();
        // This local size is the file's byte size; the lambda below uses this.size, the file
        // count.
        long size = bFile.getSize();
        String id = bFile.getName();
        projectService.downloadFileFromRemote(data, id, cancel, exception, dblProgressDialog, size, largestFile);
        JavaFXUtil.runLaterInJfxThread( () -> {
          if (exception.get() == null && !cancel.isCancelled()) {
            String label = MessageFormat.format(
                Messages.getString("EkaConnect.Progress.Total"),
                Integer.toString(filesDownloaded.incrementAndGet()),
                Integer.toString(this.size));
            // Example: the 2nd of 5 files gives value 0.4; at 5 of 5 the counter resets to 0.
            double value = (double)filesDownloaded.get()/this.size;
            dblProgressDialog.updateTotalProgressDetails( value, label);
            filesDownloaded.compareAndSet(this.size,0);
          } 
          else {
            // A failure recorded during the download, or a cancel, resets the counters without
            // showing progress.
            resetCounterAndRaiseException(exception.get());
          }
        });
      }
    } catch (Exception e) {
      resetCounterAndRaiseException(e);
    } finally {
      // Counts down on every path, so the thread awaiting all workers is always released.
      doneSignal.countDown();
    }
  }

  /**
   * Zeroes both shared counters and keeps only the first error stored by any worker.
   */
  private void resetCounterAndRaiseException(Exception e) {
    filesDownloaded.set(0);
    largestFile.set(0);
    exception.compareAndSet(null,e); 
    LOGGER.debug("Filedownload counter resetted to zero");
  }
}
