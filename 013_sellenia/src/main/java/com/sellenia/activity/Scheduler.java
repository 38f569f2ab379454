/*
 * The timed-scheduling contract; ROLE is the lookup key that DefaultSchedulerQueueFactory uses.
 * scheduleOperationAfter takes milliseconds relative to now.
 */
package com.sellenia.activity;

public interface Scheduler {
    public final String ROLE = Scheduler.class.getName();

    public void rescheduleOperation(TimedOperation operation);
    
    public void scheduleOperation(TimedOperation operation);
    
    public void scheduleOperationAfter(TimedOperation operation, long after);
    
    public void cancelOperation(TimedOperation operation);
}
