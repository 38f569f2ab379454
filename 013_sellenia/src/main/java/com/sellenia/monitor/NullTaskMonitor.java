/*
 * Implements TaskMonitor by doing nothing: progress and state calls are ignored, the ID is 0,
 * abort is never requested, and each subtask gets the shared TaskMonitor.NULL instance.
 */
package com.sellenia.monitor;

public class NullTaskMonitor implements TaskMonitor {

    @Override
    public long getTaskID() {
        return 0;
    }

    @Override
    public void setProgress(double progress) {
    }

    @Override
    public void setCompleted() {
    }

    @Override
    public void setAborted() {
    }

    @Override
    public void setFailed(Object reason) {
    }

    @Override
    public boolean shouldBeAborted() {
        return false;
    }

    @Override
    public TaskMonitor beginSubtask(int taskTypeID, String details) {
        return NULL;
    }

}
