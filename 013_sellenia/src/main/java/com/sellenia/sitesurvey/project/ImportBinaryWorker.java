/*
 * Downloads one project file's data through the project service as one of several parallel tasks
 * that share an error slot, a completion counter, a size tracker and a latch. Before it starts, a
 * worker gives up if another worker has already recorded an error. After a successful download it
 * queues a progress update on the JavaFX thread. Any failure is traced, clears the shared counters
 * and is stored as the batch's first error. The latch is counted down on every path, so the
 * waiting caller is released.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public class ImportBinaryWorker implements Runnable {

    private final static Logger LOGGER = Logger.getLogger(ImportBinaryWorker.class);

    /**
     * Shared by all workers of a batch; it counts completed files and goes back to zero when the
     * batch finishes or fails.
     */
    private final AtomicInteger filesDownloaded;
    private final AtomicLong largestFile;
    private final CountDownLatch doneSignal;
    private final ProjectFile bFile;
    private final ProjectService projectService;
    private final DoubleProgressReporter dblProgressDialog;
    private final int size;
    /**
     * The first error wins: later errors never replace it, and while it is set, the remaining
     * workers skip their download.
     */
    private final AtomicReference<Exception> exception;

    private final CancellationHandle cancel;

    private final XrayTraceBuilder xRayBuilder;

    public ImportBinaryWorker(CountDownLatch doneSignal, ProjectFile bFile,
            ProjectService projectService, DoubleProgressReporter dblProgressDialog,
            int size, AtomicReference<Exception> exception,
            CancellationHandle cancel, AtomicInteger filesDownloaded,
            AtomicLong largestFile, XrayTraceBuilder xRayBuilder) {
        super();
        this.doneSignal = doneSignal;
        this.bFile = bFile;
        this.projectService = projectService;
        this.dblProgressDialog = dblProgressDialog;
        this.size = size;
        this.exception = exception;
        this.cancel = cancel;
        this.filesDownloaded = filesDownloaded;
        this.largestFile = largestFile;
        this.xRayBuilder = xRayBuilder;
    }

    @Override
    public void run() {
        try {
            // Skipping here keeps workers that start after a failed one from beginning more
            // downloads.
            if(exception.get() == null) {
                cancel.throwIOExceptionIfCancelled("User cancelled while importing file - " + bFile.getName());
                final InputStream data = bFile.getData();
                final long size2 = bFile.getSize();
                final String name = bFile.getName();
                // The shared error reference and size tracker are handed to the service, so the
                // check below sees errors the download itself records.
                projectService.downloadFileFromRemote(data, name, cancel, exception, dblProgressDialog, size2, largestFile);
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if (exception.get() == null && !cancel.isCancelled()) {
                        // The increment and the progress math run on the JavaFX thread. For
                        // example, with size 4 the third completion makes the counter 3, the text
                        // reads 3 of 4 and p is 0.75.
                        final String nof = MessageFormat.format(Messages.getString("EkaConnect.Progress.Total"), Integer.toString(filesDownloaded.incrementAndGet()), Integer.toString(size));
                        final double d = new Double(filesDownloaded.get());
                        final double p = d/new Double(size);
                        dblProgressDialog.updateTotalProgressDetails(p, nof);
                        // Once the last file of the batch is counted, the counter drops back to
                        // zero, so a later batch that shares this counter starts from zero.
                        filesDownloaded.compareAndSet(size, 0);
                    } else {
                        // Reached when the download returned but an error was recorded or the user
                        // cancelled; if no error was recorded, the reference stays null because
                        // compareAndSet(null, null) changes nothing.
                        resetCounterAndRaiseException(exception.get());
                    }
                });
            }
        } catch(Exception e) {
            EntityUtils.createSubSegmentWithExceptionDetails(this.xRayBuilder, XrayTraceName.TYPE_CLOUD_START_DOWNLOAD_FILE.getValue(), e, Optional.of(this.bFile.getName()));
            resetCounterAndRaiseException(e);
        } finally {
            // Runs whether the download succeeded, failed or was skipped, so each worker counts
            // the latch down exactly once.
            doneSignal.countDown();
        }
    }

    private void resetCounterAndRaiseException(Exception e) {
        filesDownloaded.set(0);
        largestFile.set(0);
        // Keeps only the first error, while the counter resets above happen every time.
        exception.compareAndSet(null, e);
        LOGGER.debug("Filedownload counter resetted to zero");
    }
}
