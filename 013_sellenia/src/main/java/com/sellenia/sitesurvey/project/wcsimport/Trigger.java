/*
 * Counts down under a ReentrantLock and runs the given action on the call that brings the count to
 * exactly zero, logging progress at info on each call. The action runs while the lock is held, so
 * concurrent countDown calls wait for it.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/****
 * A synchronized countdown that runs an action when it reaches zero.
 *
 */
public class Trigger
{
    private final Lock lock;
    private final String debugName;
    private int count;

    public Trigger(int count)
    {
        this(count, "");
    }
    
    public Trigger(int count, String debugName)
    {
        this.count = count;
        this.debugName = debugName;
        this.lock = new ReentrantLock();
    }

    public void countDown(Runnable runnable)
    {
        lock.lock();
        try
        {
            // new Trigger(2) runs the action on the second call only; a third call takes the count
            // to -1 and runs nothing.
            count--;
            if (count == 0)
            {
                Logger.getLogger(Trigger.class).info(
                    this.debugName + " done, executing action");
                runnable.run();
            }
            else
                Logger.getLogger(Trigger.class).info(
                    this.debugName + " at " + this.count);

        }
        finally
        {
            lock.unlock();
        }
    }
}
