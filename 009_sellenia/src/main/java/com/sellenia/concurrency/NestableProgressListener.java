/*
 * Passes only the outermost task's events to a delegate and drops events of tasks started while it
 * is open. Ids are compared by reference. For example, the sequence start A, start B, update B,
 * complete B, complete A delivers only A's start and completion.
 */
package com.sellenia.concurrency;

public class NestableProgressListener implements ProgressListener {
    
    /**
     * Null means no task is open, so the next start is accepted and recorded.
     */
    private Object topLevelTaskId = null;
    private final ProgressListener delegate;

    public NestableProgressListener(ProgressListener aDelegate) {
        delegate = aDelegate;
    }
    
    public void taskStarted(Object taskId, String title, String description, ProgressCancellationHandle cancelHandle) {
        if (topLevelTaskId != null && taskId != topLevelTaskId) {
            return;
        }
        delegate.taskStarted(taskId, title, description, cancelHandle);
        topLevelTaskId = taskId;
    }
    
    public void taskUpdated(Object taskId, int value, int max, int millis, String description) {
        if (isTopLevelTask(taskId)) {
            return;
        }
        delegate.taskUpdated(taskId, value, max, millis, description);
    }

    public void taskCompleted(Object taskId) {
        if (isTopLevelTask(taskId)) {
            return;
        }
        delegate.taskCompleted(taskId);
        topLevelTaskId = null;
    }

    // True when the given id is not the current top-level task
    private boolean isTopLevelTask(Object taskId) {
        return topLevelTaskId != taskId;
    }

}
