/*
 * Forwards the lifecycle of one task to the current Task's progress display on a fixed 0 to 100
 * scale, under a localized title.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.concurrency.Task;
import com.sellenia.locale.Messages;
import com.sellenia.progress.SingleTaskProgressListener;

public class VisualizationProgressListener implements SingleTaskProgressListener {

    private static final int MIN_VALUE = 0;

    private static final int MAX_VALUE = 100;

    private final String title = Messages.getString("VisualizationProgressListener.Title");

    public void taskStarted() {
        Task.currentTask().taskUpdated(MIN_VALUE, MAX_VALUE, 0, title);
    }

    public void taskProgress(double progress) {
        // Progress is rounded to the nearest int, so 42.6 is shown as 43; the value is passed on
        // without being clamped to the range.
        Task.currentTask().taskUpdated(MIN_VALUE, MAX_VALUE, (int) Math.round(progress), title);
    }

    /**
     * An abort reports nothing, so the last shown value stays.
     */
    public void taskAborted() {}

    public void taskCompleted() {
        Task.currentTask().taskUpdated(MIN_VALUE, MAX_VALUE, MAX_VALUE, title);
    }

}
