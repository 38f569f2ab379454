/*
 * Event that carries only a task id, passed to ProgressEvent.
 */
package com.sellenia.sitesurvey.ui.progress;

public class TaskCompletedEvent extends ProgressEvent {

    public TaskCompletedEvent(Object taskId) {
        super(taskId);
    }

}
