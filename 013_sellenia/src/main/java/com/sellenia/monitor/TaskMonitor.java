/*
 * Declares how a task reports progress and outcome, checks whether it should abort, and opens
 * monitors for subtasks.
 */
package com.sellenia.monitor;

public interface TaskMonitor {

    TaskMonitor NULL = new NullTaskMonitor();

    public long getTaskID();

    public void setProgress(double progress);

    public void setCompleted();

    public void setAborted();

    public void setFailed(Object reason);

    public boolean shouldBeAborted();

    public TaskMonitor beginSubtask(int taskTypeID, String details);

}
