/*
 * Merges progress from several sub-tasks, each weighted by its estimated complexity, into one
 * 0–100 value passed to Task.update. Starting a sub-task adds its complexity to the total.
 * Completing one moves its complexity into completed, and once no sub-task remains both counters
 * reset.
 */
package com.sellenia.survey.ui.util.progress;

import com.sellenia.progress.MultiTaskProgressListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class TaskUpdatingProgressListener implements MultiTaskProgressListener {
    private static final Logger LOG = Logger.getLogger(TaskUpdatingProgressListener.class);

    /**
     * Holds the complexity of sub-tasks that have started but not completed; its emptiness marks
     * the end of a batch.
     */
    private final Map<Object, Double> taskComplexityMap = new HashMap<>();
    private final Task task;

    private double totalComplexity = 0;
    private double completed = 0;

    public TaskUpdatingProgressListener(Task task) {
        this.task = task;
    }

    @Override
    public void taskStarted(Object taskId, String description, double estimatedComplexity) {
        totalComplexity += estimatedComplexity;
        taskComplexityMap.put(taskId, estimatedComplexity);

        if (LOG.isDebugEnabled()) {
            LOG.debug("taskStarted taskId:" + taskId + " estimatedComplexity:" + estimatedComplexity
                    + " totalComplexity:" + totalComplexity);
        }
    }

    @Override
    public void taskProgress(Object taskId, double progress) {
        Double estimatedComplexity = taskComplexityMap.get(taskId);
        // Example: sub-tasks A (2) and B (6) give a total of 8; after A completes, completed is 2,
        // and B at 50 gives (2 + 0.5 * 6) / 8 = 0.625, reported as 62.
        double totalUpdatePercentage = (completed + progress / 100.0 * estimatedComplexity) / totalComplexity;
        // The cast truncates, so the reported value never rounds up.
        task.update(0, 100, (int) (totalUpdatePercentage * 100));

        if (LOG.isDebugEnabled()) {
            LOG.debug("taskProgress taskId:" + taskId + " progress:" + progress);
        }
    }

    @Override
    public void taskCompleted(Object taskId) {
        Double estimatedComplexity = taskComplexityMap.get(taskId);
        completed += estimatedComplexity;
        taskComplexityMap.remove(taskId);

        if (taskComplexityMap.isEmpty()) {
            // Resetting after the last sub-task lets the next batch start at zero instead of
            // adding to stale totals.
            resetCounters();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("taskCompleted taskId:" + taskId);
        }
    }

    @Override
    public void taskAborted(Object taskId) {
        // Nothing to do here.
    }

    private void resetCounters() {
        totalComplexity = 0;
        completed = 0;

        if (LOG.isDebugEnabled()) {
            LOG.debug("resetCounters");
        }
    }

    public interface Task {
        void update(int min, int max, int current);
    }
}
