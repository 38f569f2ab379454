package com.sellenia.sitesurvey.ui.progress;

import java.util.Objects;

/**
 * A change of a task's progress, queued for the progress dialog. Events are equal when they are of
 * the same kind and concern the same task.
 */
public abstract class ProgressEvent {

    private final Object taskId;

    protected ProgressEvent(Object taskId) {
        this.taskId = taskId;
    }

    public Object getTaskId() {
        return taskId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(taskId);
    }

    @Override
    public boolean equals(Object other) {
        return other != null && getClass() == other.getClass() && Objects.equals(taskId, ((ProgressEvent) other).taskId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + taskId + "]";
    }
}
