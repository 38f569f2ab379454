/*
 * Folds progress events from several concurrently tracked tasks into a single task's start,
 * progress and end calls on one listener. Each task adds its estimated complexity to a total, and
 * progress is reported as the share of that total already done, so heavier tasks move the combined
 * figure more. A run begins when a task starts while no tasks are tracked. It ends when the last
 * tracked task is removed, and it reports aborted if any task in the run aborted.
 */
package com.sellenia.progress;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Transforms multi-task progress notification to single-task progress notification
 * as requested by {@link MultiTaskProgressListener}.
 */
public class MultiToSingleTaskTransformer implements MultiTaskProgressListener {

    private SingleTaskProgressListener singleTaskListener;
    
    /**
     * Per-task bookkeeping; progress is a percentage from 0 to 100, matching the 100.0 scale in
     * getRemainingComplexity.
     */
    static class TaskEntry {
	
	double complexity;
	double progress;
	
	public TaskEntry(double complexity) {
	    this.complexity = complexity;
	    this.progress = 0.0;
	}
    
	/**
	 * Complexity not yet done, e.g. complexity 40 at progress 25 gives 75 * 40 / 100 = 30.
	 */
	public double getRemainingComplexity() {
	    return (100.0 - progress) * complexity / 100.0;
	}

    }
    
    private Map<Object,TaskEntry> taskEntries =
	    Collections.synchronizedMap(new HashMap<>());


    /**
     * Running sums for the current run; they are reset only when a new run starts.
     */
    private double totalComplexity = 0.0;
    private double completedComplexity = 0.0;
    
    private boolean aborted = false;
    
    /**
     * Constructs.
     * @param singleTaskListener the target progress listener.
     */
    public MultiToSingleTaskTransformer(SingleTaskProgressListener singleTaskListener) {
	this.singleTaskListener = singleTaskListener;
    }
    
    @Override
    public void taskStarted(Object taskId, String taskDescription, double estimatedComplexity) {
	
	if (taskEntries.isEmpty()) {
	    // First task of a new run: start the single task and reset the totals.
	    singleTaskListener.taskStarted();
	    totalComplexity = 0.0;
	    completedComplexity = 0.0;
	    aborted = false;
	}

	if (!taskEntries.containsKey(taskId)) { // Can be delivered more than once.
	    taskEntries.put(taskId, new TaskEntry(estimatedComplexity));
	    totalComplexity += estimatedComplexity;
	}
	
    }
    
    @Override
    public void taskAborted(Object taskId) {
	
	TaskEntry entry = taskEntries.remove(taskId);
	if (entry != null) {
	    // Credits whatever the task had left, so an aborted task counts as finished in the
	    // combined percentage.
	    completedComplexity += entry.getRemainingComplexity();
	    aborted = true;
	    deliverProgress();
	}
	
	if (taskEntries.isEmpty()) {
	    deliverEndOfTask();
	}
	
    }
    
    @Override
    public void taskCompleted(Object taskId) {
	
	TaskEntry entry = taskEntries.remove(taskId);
	if (entry != null) {
	    completedComplexity += entry.getRemainingComplexity();
	    deliverProgress();
	}
	
	if (taskEntries.isEmpty()) {
	    deliverEndOfTask();
	}

    }
    
    @Override
    public void taskProgress(Object taskId, double newTaskProgress) {
	
	TaskEntry entry = taskEntries.get(taskId);
	if (entry != null) {
	    double before = entry.getRemainingComplexity();
	    entry.progress = newTaskProgress;
	    double after = entry.getRemainingComplexity();
	    // Only the change is added, e.g. complexity 40 moving from 25 to 50 percent drops
	    // remaining from 30 to 20 and adds 10.
	    completedComplexity += before - after;
	    deliverProgress();
	}
	
    }
     
    private void deliverProgress() {
	// Example: a total of 100 with 30 completed reports 30.0.
	double totalProgress = (100.0 * completedComplexity) / totalComplexity;
	singleTaskListener.taskProgress(totalProgress);
    }
    
    private void deliverEndOfTask() {
	if (aborted) {
	    singleTaskListener.taskAborted();
	} else {
	    singleTaskListener.taskCompleted();
	}
    }
    
}
