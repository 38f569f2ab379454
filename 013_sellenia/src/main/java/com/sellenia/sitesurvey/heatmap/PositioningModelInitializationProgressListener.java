/*
 * Forwards positioning-model initialization progress to the current Task as a 0–100 update with a
 * localized title, and only logs start, completion and abort at debug level.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.concurrency.Task;
import com.sellenia.locale.Messages;
import com.sellenia.progress.SingleTaskProgressListener;

import org.apache.log4j.Logger;

public class PositioningModelInitializationProgressListener implements SingleTaskProgressListener {
    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 100;
    private final String title = Messages.getString("PositioningModelInitializationProgressListener.Title"); //$NON-NLS-1$

    @Override
    public void taskAborted() {
        log("taskAborted()"); //$NON-NLS-1$
    }

    @Override
    public void taskCompleted() {
        log("taskCompleted()"); //$NON-NLS-1$
    }

    @Override
    public void taskProgress(double proportion) {
        // NaN is skipped because casting it to int would report 0.
        if (Double.isNaN(proportion)) {
            return;
        }
        // The cast truncates toward zero without rescaling, so 42.9 is reported as 42.
        Task.currentTask().taskUpdated(MIN_VALUE, MAX_VALUE, (int) proportion, title);
    }

    @Override
    public void taskStarted() {
        log("taskStarted()"); //$NON-NLS-1$
    }

    private void log(String message) {
        Logger.getLogger(getClass()).debug("SingleTaskProgressListener." + message); //$NON-NLS-1$
    }
}
