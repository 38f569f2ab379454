/*
 * Adapts a one-task progress listener to a listener of several tasks by forwarding each callback
 * with the fixed task id, so the receiver can keep this task apart from others. Description and
 * complexity go out only with the start call.
 */
package com.sellenia.progress;

/**
 * Reports the progress of one task to a listener of several tasks, under the task id given.
 */
public class SingleToMultiTaskTransformer implements SingleTaskProgressListener {

    private final Object taskId;
    private final String taskDescription;
    private final double estimatedComplexity;
    private final MultiTaskProgressListener<Object> listener;

    /**
     * The raw listener is stored as one keyed by Object, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public SingleToMultiTaskTransformer(Object taskId, String taskDescription, double estimatedComplexity,
            MultiTaskProgressListener listener) {
        this.taskId = taskId;
        this.taskDescription = taskDescription;
        this.estimatedComplexity = estimatedComplexity;
        this.listener = listener;
    }

    public void taskStarted() {
        listener.taskStarted(taskId, taskDescription, estimatedComplexity);
    }

    public void taskProgress(double progressPercentage) {
        listener.taskProgress(taskId, progressPercentage);
    }

    public void taskCompleted() {
        listener.taskCompleted(taskId);
    }

    public void taskAborted() {
        listener.taskAborted(taskId);
    }
}
