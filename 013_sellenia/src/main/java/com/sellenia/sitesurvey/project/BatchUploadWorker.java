/*
 * Runnable that sends one whole project container as JSON to the project's batch endpoint for a
 * given transaction id. It reports back only through state shared with the caller: the latch,
 * counted down once per run, and the exception reference, which keeps only the first failure. A
 * check of the cancellation handle guards the upload both before the call and inside it, and
 * cancellation is set to abort all requests tagged BATCH_UPLOAD. Failures are also written as an
 * X-Ray subsegment.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.project.json.JsonHelper;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public class BatchUploadWorker implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(BatchUploadWorker.class);

    private final CountDownLatch doneSignal;
    private final WholeProjectContainer wpc;
    private final String cloudProjectId;
    private final String transactionId;
    private final CloudService cloudService;
    private final String accessToken;
    /**
     * Shared between workers and the caller. Writes use compareAndSet with null, so a later
     * failure never replaces an earlier one.
     */
    private final AtomicReference<Exception> exception;
    private final CancellationHandle cancel;
    private final XrayTraceBuilder xRayBuilder;

    public BatchUploadWorker(CountDownLatch doneSignal, WholeProjectContainer wpc, String cloudProjectId,
                             String transactionId, CloudService cloudService, String accessToken,
                             AtomicReference<Exception> exception, CancellationHandle cancel,
                             XrayTraceBuilder xRayBuilder) {
        this.doneSignal = doneSignal;
        this.wpc = wpc;
        this.cloudProjectId = cloudProjectId;
        this.transactionId = transactionId;
        this.cloudService = cloudService;
        this.accessToken = accessToken;
        this.exception = exception;
        this.cancel = cancel;
        this.xRayBuilder = xRayBuilder;
    }


    @Override
    public void run() {
        AtomicBoolean running = new AtomicBoolean(true);
        try {
            // If another worker has already failed, nothing is sent, but the finally block still
            // counts the latch down.
            if (exception.get() == null) {
                cancel.throwIOExceptionIfCancelled(ErrorCode.ACTION_CANCELLED.getError());
                // The cancel hook is registered only after the first cancellation check has
                // passed.
                cancel.runWhenCancelled(() -> CloudServiceHelper.cancelAllRequestByTag(
                        "BATCH_UPLOAD"));
                String uri = String.format("projects/%s/batch?transactionId=%s", cloudProjectId, transactionId);
                cloudService.invokeCallWithAutoLogin(() -> {
                    // Checked again just before sending, so a cancel that comes after the first
                    // check still stops the upload before the PUT.
                    cancel.throwIOExceptionIfCancelled(ErrorCode.ACTION_CANCELLED.getError());
                    CloudServiceHelper.putJson(CloudServiceHelper.EKAPI_BASE_URL + uri, JsonHelper.toJson(wpc),
                            accessToken, cancel, "BATCH_UPLOAD");
                });
            }
        } catch (IOException | CloudStorageException e) {
            EntityUtils.createSubSegmentWithExceptionDetails(xRayBuilder,
                    XrayTraceName.TYPE_CLOUD_START_UPLOAD_BATCH.getValue(), e, Optional.empty());
            // When the failure came while cancelled, it is stored as an ACTION_CANCELLED error
            // naming the project and transaction ids, with the original exception as cause. The
            // early return still runs the finally block.
            if (cancel.isCancelled()) {
                exception.compareAndSet(null, new CloudStorageException(ErrorCode.ACTION_CANCELLED,
                        "User cancelled during batch upload for project id - " + cloudProjectId + " transactionId - " +
                                transactionId, e));
                return;
            }
            exception.compareAndSet(null, e);
        } finally {
            running.set(false);
            // This sits in finally, so the waiting caller is released on success, on a caught
            // failure and on any runtime exception.
            doneSignal.countDown();
        }
    }
}
