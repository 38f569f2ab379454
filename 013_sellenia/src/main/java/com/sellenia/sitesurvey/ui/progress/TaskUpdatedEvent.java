/*
 * Carries one snapshot of a task's progress. Equality comes from ProgressEvent, so two updates of
 * the same task are equal whatever their values.
 */
package com.sellenia.sitesurvey.ui.progress;

/**
 * A task's progress moved: its range, its current value and its message.
 */
public class TaskUpdatedEvent extends ProgressEvent {

    private final int min;
    private final int max;
    private final int value;
    private final String message;

    /**
     * The range and value are stored as given, and nothing checks that min <= value <= max.
     */
    public TaskUpdatedEvent(Object taskId, int min, int max, int value, String message) {
        super(taskId);
        this.min = min;
        this.max = max;
        this.value = value;
        this.message = message;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
