package com.sellenia.progress;

/**
 * Receives the progress of several tasks running at once, each known by its id. The estimated
 * complexity is the task's relative weight.
 */
public interface MultiTaskProgressListener {

    void taskStarted(Object taskId, String taskDescription, double estimatedComplexity);

    /**
     * @param progress percent done of the task, 0 to 100.
     */
    void taskProgress(Object taskId, double progress);

    void taskCompleted(Object taskId);

    void taskAborted(Object taskId);
}
