package com.sellenia.progress;

/**
 * Receives the progress of several tasks, each told apart by its task id. Progress is given in
 * percent.
 */
public interface MultiTaskProgressListener<T> {

    void taskStarted(T taskId, String taskDescription, double estimatedComplexity);

    void taskProgress(T taskId, double progressPercentage);

    void taskCompleted(T taskId);

    void taskAborted(T taskId);
}
