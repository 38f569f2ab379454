package com.sellenia.sitesurvey.util;

/**
 * A name identifies at most one pending task, and scheduling the same name again replaces it.
 * Runnables always run on the UI thread, never on the caller's thread. With maxDelayMs, repeated
 * rescheduling cannot push a task past that bound from its first scheduling.
 */
public interface UiScheduler {

    /**
     * Cancels previously scheduled named task, does nothing if same named
     * task was not scheduled.
     */
    void cancel(String name);

    /**
     * @return true if named task is waiting to be executed. Return value is not
     * synchronized and might change when called from different thread.
     */
    boolean isScheduled(String name);

    /**
     * Schedules given runnable to be run after given delay in UI thread.
     * 
     * @param runnable run in UI thread.
     * @param delayMs delay before running in UI thread.
     */
    void schedule(Runnable runnable, long delayMs);

    /**
     * Schedules named task to be run after given delay in UI thread.
     * If same named task is scheduled but not yet executed, task
     * is cancelled and scheduled.
     * @param name name of scheduled task.
     * @param runnable runnable run in UI thread.
     * @param delayMs delay before running in UI thread.
     */
    void schedule(String name, Runnable runnable, long delayMs);

    /**
     * Same as {@link #schedule(String, Runnable, long)} but, when a
     * named task is rescheduled, its delay is capped so that it runs
     * at most {@code maxDelayMs} after it was first scheduled.
     * 
     * @param name name of scheduled task.
     * @param runnable runnable run in UI thread.
     * @param delayMs delay before running in UI thread.
     * @param maxDelayMs maximum delay counted from the first scheduling of the named task.
     */
    void schedule(String name, Runnable runnable, long delayMs, long maxDelayMs);

}
