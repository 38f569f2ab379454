/*
 * A Scheduler that can also be given a named watchdog and name-tagged debug output.
 */
package com.sellenia.activity;

public interface SchedulerQueue extends Scheduler {
    public void initWatchDog(String name);
    public void setDebug(boolean debug, String name);
}
