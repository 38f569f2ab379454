/*
 * Event for a started task, holding the display name, message and cancellation handle alongside
 * the task id, all in final fields.
 */
package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.concurrency.ProgressCancellationHandle;

/**
 * Silences the checker's warning about equals without hashCode; hashCode comes from ProgressEvent.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value= "HE",
        justification = "proper hashCode is inherited")
public class TaskStartedEvent extends ProgressEvent {

    private final String name;
    private final String message;
    private final ProgressCancellationHandle cancellationHandle;

    public TaskStartedEvent(Object taskId,
                            String name,
                            String message,
                            ProgressCancellationHandle cancellationHandle) {
        super(taskId);
        this.name = name;
        this.message = message;
        this.cancellationHandle = cancellationHandle;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public ProgressCancellationHandle getCancellationHandle() {
        return cancellationHandle;
    }

    @Override
    public boolean equals(Object other) {
        // Only when the superclass check passes is the cast below done, and name and message are
        // then compared. The cancellation handle plays no part in equality.
        if (!super.equals(other)) {
            return false;
        }
        TaskStartedEvent otherEvent = (TaskStartedEvent)other;
        return otherEvent.name.equals(name)
               && otherEvent.message.equals(message);
    }
}
