package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.concurrency.ProgressListener;

/**
 * Follows the template report task as a whole: the report service's progress events arrive as a
 * message with the part done (0..1), and its cancellation handle is handed on.
 */
public interface TemplateReportingListener extends ProgressListener {

    void progressUpdated(String message, double progress);

    void progressCancellationHandleReceived(ProgressCancellationHandle cancellationHandle);

    @Override
    default void taskStarted(Object taskId, String description, String additionalDescription,
                             ProgressCancellationHandle cancelHandle) {
        progressCancellationHandleReceived(cancelHandle);
    }

    /**
     * The report service counts its progress in the third number, out of max.
     */
    @Override
    default void taskUpdated(Object taskId, int value, int max, int millis, String description) {
        progressUpdated(description, max == 0 ? 0 : (double) millis / max);
    }

    @Override
    default void taskCompleted(Object taskId) {
    }
}
