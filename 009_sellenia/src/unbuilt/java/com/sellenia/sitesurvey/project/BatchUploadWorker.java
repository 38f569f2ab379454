/*
 * Uploads a whole project container as JSON in one PUT to the batch endpoint for a project and
 * transaction. The latch, exception holder and cancellation handle come from the caller and may be
 * shared. Only the first exception stored is kept, through compareAndSet, and a run that finds one
 * already stored returns without uploading. Every run counts the latch down in finally, including
 * the early return, so anyone waiting on the latch is released whatever happens.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.sitesurvey.project.json.JsonHelper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchUploadWorker implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatchUploadWorker.class);
    private final WholeProjectContainer wpc;
    private final String cloudProjectId;
    private final String transactionId;
    private final CloudService cloudService;
    private final AtomicReference<Exception> exception;
    private final String accessToken;
    private final CancellationHandle cancel;
    private final CountDownLatch doneSignal;

    public BatchUploadWorker(
            CountDownLatch doneSignal,
            WholeProjectContainer wpc,
            String cloudProjectId,
            String transactionId,
            CloudService cloudService,
            String accessToken,
            AtomicReference<Exception> exception,
            CancellationHandle cancel) {

        this.doneSignal = doneSignal;
        this.wpc = wpc;
        this.cloudProjectId = cloudProjectId;
        this.transactionId = transactionId;
        this.cloudService = cloudService;
        this.exception = exception;
        this.accessToken = accessToken;
        this.cancel = cancel;
    }

    @Override
    public void run() {
        final AtomicBoolean running = new AtomicBoolean(true);
        try {
            if (exception.get() != null) {
                return;
            }
            // Checked before the callback is registered, so a run that is already cancelled fails
            // here and never registers one.
            cancel.throwIOExceptionIfCancelled(ErrorCode.ACTION_CANCELLED.getError());
            // The callback cancels every request tagged BATCH_UPLOAD, not only this worker's, and
            // stays registered on the handle.
            cancel.runWhenCancelled(() -> {
                CloudServiceHelper.cancelAllRequestByTag("BATCH_UPLOAD");
            });

            final String path = String.format("projects/%s/batch?transactionId=%s", cloudProjectId, transactionId);
            cloudService.invokeCallWithAutoLogin(() -> {
                // Checked again each time the call body runs, so no PUT starts once cancellation
                // is set.
                cancel.throwIOExceptionIfCancelled(ErrorCode.ACTION_CANCELLED.getError());
                CloudServiceHelper.putJson(
                        CloudServiceHelper.EKAPI_BASE_URL + path,
                        JsonHelper.toJson(wpc),
                        accessToken,
                        cancel,
                        "BATCH_UPLOAD"
                );

            });
        } catch (IOException | CloudStorageException e) {
            // When cancelled, the error is wrapped as ACTION_CANCELLED so the stored exception
            // reports a cancellation rather than the failure that the cancelled request caused.
            if (cancel.isCancelled()) {
                exception.compareAndSet(
                        null,
                        new CloudStorageException(
                                ErrorCode.ACTION_CANCELLED,
                                "User cancelled during batch upload for project id - " + cloudProjectId + " transactionId - " + transactionId,
                                e)
                );
                return;
            }
            exception.compareAndSet(null, e);
        } finally {
            running.set(false);
            // Runs on every path, including the early return when an exception is already stored.
            doneSignal.countDown();
        }
    }
}
