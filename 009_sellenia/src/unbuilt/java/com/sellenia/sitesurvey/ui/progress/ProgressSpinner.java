/*
 * Lazily created single spinner that counts running tasks reported through two listener types and
 * shows the spinner only while the count is above zero. The first start (count 0 to 1) calls
 * SpinnerBase.taskStarted and the last completion (1 to 0) calls taskCompleted, both on the JavaFX
 * thread. Both listeners lock the spinner instance and share one counter, so tasks from either
 * source add up.
 */
package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskListener;
import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;

import javafx.application.Platform;

/**
 * A progress spinner that can be used in tracking several tasks that are
 * running at the same time.
 *
 */
public class ProgressSpinner extends SpinnerBase
{
    /**
     * Message keys whose looked-up texts become the spinner's upper and lower texts.
     */
    public static final String LOADING_BAR_UPPER_TEXT = "LoadingBar.upperText";

    public static final String LOADING_BAR_LOWER_TEXT = "LoadingBar.lowerText";

    /** Counts how many tasks that is running */
    int numberOfRunningTasks = 0;

    private ProgressListener progressListener = new ProgressListener()
    {
        @Override
        public void taskStarted(Object taskId,
                                String title,
                                String message,
                                ProgressCancellationHandle cancellationHandle)
        {
            synchronized (ProgressSpinner.this)
            {
                // Only the change from zero running tasks reaches the spinner; further concurrent
                // tasks only raise the count.
                if (numberOfRunningTasks == 0)
                {
                    // Deferred to the JavaFX thread because SpinnerBase changes the scene graph
                    // and starts animations.
                    Platform.runLater(() -> ProgressSpinner.this.taskStarted());
                }
                numberOfRunningTasks++;
            }
        }

        @Override
        public void taskUpdated(Object taskId,
                                int min,
                                int max,
                                int value,
                                String message)
        {
            // do nothing, the progress spinner is not updated based on this
            // data
        }

        @Override
        public void taskCompleted(Object taskId)
        {
            synchronized (ProgressSpinner.this)
            {
                // Each completion must match an earlier start, so the count reaches zero when the
                // last running task ends.
                numberOfRunningTasks--;
                if (numberOfRunningTasks == 0)
                {
                    Platform.runLater(() -> ProgressSpinner.this.taskCompleted());
                }
            }
        }
    };

    /**
     * Shares the counter with the progress listener: one task from each source gives a count of 1,
     * 2, 1, 0, and the spinner is told to stop only at 0.
     */
    private TaskListener taskListener = new TaskListener()
    {
        @Override
        public void taskStarted(Task task)
        {
            synchronized (ProgressSpinner.this)
            {
                if (numberOfRunningTasks == 0)
                {
                    Platform.runLater(() -> ProgressSpinner.this.taskStarted());
                }
                numberOfRunningTasks++;
            }

        }

        @Override
        public void taskCompleted(Task task)
        {
            synchronized (ProgressSpinner.this)
            {
                numberOfRunningTasks--;
                if (numberOfRunningTasks == 0)
                {
                    Platform.runLater(() -> ProgressSpinner.this.taskCompleted());
                }
            }
        }
    };

    private static ProgressSpinner progressSpinner = null;

    /**
     * @return an instance of this progress spinner.
     */
    public static ProgressSpinner getInstance()
    {
        // Created on the first call and reused afterwards.
        if (progressSpinner == null)
        {
            progressSpinner = new ProgressSpinner();
        }

        return progressSpinner;
    }

    /**
     * @return a progress listener for this progress spinner.
     */
    public ProgressListener getProgressListener()
    {
        return this.progressListener;
    }

    /**
     * @return a task listener for this progress spinner.
     */
    public TaskListener getTaskListener()
    {
        return this.taskListener;
    }

    /**
     * Private, so getInstance is the only way to get a spinner.
     */
    private ProgressSpinner()
    {
        super(Messages.getString(LOADING_BAR_UPPER_TEXT),
                Messages.getString(LOADING_BAR_LOWER_TEXT));
    }
}
