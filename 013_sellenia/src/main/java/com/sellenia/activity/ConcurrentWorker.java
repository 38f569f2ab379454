package com.sellenia.activity;

/**
 * Interface through which Operations can be scheduled asynchronousely.
 */
public interface ConcurrentWorker {

    /**
     * Default lookup role. AbstractExecuter.service() first tries ROLE + "/" + n when it wants a
     * pool of n > 1 threads.
     */
    public static final String ROLE = ConcurrentWorker.class.getName();

    /**
     * Perform given operation by an idle worker. If no more resources are available,
     * operation may queued until an idle worker become available.
     */
    public void perform(Runnable operation);

    /**
     * Perform given operation by an idle worker before specified number of milliseconds have
     * elapsed. If no more resources are available, operation may queued until
     * an idle worker become available. If maxDelayBeforeStart is exceeded then a different
     * thread will be assigned asap, which may cause some threads to exit when idle if
     * there would be too many threads.
     */
    public void perform(Runnable operation, int maxDelayBeforeStart);

}
