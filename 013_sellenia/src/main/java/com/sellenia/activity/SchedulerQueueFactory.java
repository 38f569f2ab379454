/*
 * Creates SchedulerQueue instances; ROLE is its service-lookup key.
 */
package com.sellenia.activity;

public interface SchedulerQueueFactory {
    public final String ROLE = SchedulerQueueFactory.class.getName();
    public SchedulerQueue createQueue();
}
