/*
 * Keeps timed operations in a TimedOperationList under queueLock and registers a single wakeUp
 * operation with the shared Scheduler for the earliest scheduled time, rather than handing each
 * operation to the scheduler. When wakeUp fires it passes the executer to the ConcurrentWorker,
 * which runs every operation whose scheduled time has passed, sets the state back to IDLE and
 * calls reschedule to register the next wake-up. The state field, guarded by stateLock, keeps more
 * than one registration or drain from running at once. The two locks are taken one after the other
 * and never nested.
 */
package com.sellenia.activity;

import com.sellenia.monitor.WatchDog;

public class DefaultSchedulerQueue implements SchedulerQueue {

    private final ConcurrentWorker worker;
    private final Scheduler scheduler;

    // A queue for sorting time-critical operations already in run state
    private final TimedOperationList queue = new TimedOperationList();

    /**
     * IDLE means no wake-up is pending, SCHEDULING means reschedule is reading the queue,
     * SCHEDULED means wakeUp is with the scheduler, and EXECUTING means the executer is draining.
     */
    private final int IDLE = 1;
    private final int SCHEDULING = 2;
    private final int SCHEDULED = 3;
    private final int EXECUTING = 4;

    // Protected by stateLock:
    private int state = IDLE;

    private final Object stateLock = new Object();
    private final Object queueLock = new Object();

    private WatchDog watchdog = null;
    private String name = "";
    private boolean debug = false;

    public DefaultSchedulerQueue(Scheduler scheduler, ConcurrentWorker worker) {
        this.scheduler = scheduler;
        this.worker = worker;
    }

    public void initWatchDog(String name) {
        watchdog = new WatchDog(name, 0, 10, 10, 2000);
    }

    public void setDebug(boolean debug, String name) {
        queue.setDebug(debug, name);
        this.name = name;
        this.debug = debug;
    }

    /**
     * Always calls reschedule, even when the new operation is not the earliest, so the wake-up
     * time is recomputed from the current head.
     */
    public void scheduleOperation(TimedOperation operation) {
        synchronized (queueLock) {
            queue.schedule(operation);
            if (watchdog != null)
                watchdog.setValue(queue.size());
        }
        // Called only after queueLock is released, because reschedule takes stateLock and
        // queueLock in turn.
        reschedule();
    }

    public void rescheduleOperation(TimedOperation operation) {
        boolean wasFirst;
        synchronized (queueLock) {
            wasFirst = queue.schedule(operation);
            if (watchdog != null)
                watchdog.setValue(queue.size());
        }
        // Only a change at the head of the queue affects the wake-up time:
        if (wasFirst)
            reschedule();
    }

    /**
     * The delay is in milliseconds from now: with now at 1000 and after at 500, the target time
     * becomes 1500.
     */
    public void scheduleOperationAfter(TimedOperation operation, long after) {
        operation.setRelativeTargetTime(after);
        scheduleOperation(operation);
    }

    /**
     * Does not reschedule, so a wake-up already set for the cancelled operation still fires; the
     * executer then finds nothing due, stops and registers the next wake-up.
     */
    public void cancelOperation(TimedOperation operation) {
        synchronized (queueLock) {
            queue.cancel(operation);
            if (watchdog != null)
                watchdog.setValue(queue.size());
        }
    }

    // A TimedOperation used to wake up the queue executer to continue execution:
    private final TimedOperation wakeUp = new TimedOperation() {
        public void perform() {
            if (debug)
                System.err.println(System.currentTimeMillis() + "\t" + name + ": WAKE UP!");
            // EXECUTING is set before the drain starts, so reschedule calls from scheduleOperation
            // during the drain return at once; the executer's final reschedule covers anything
            // added meanwhile.
            synchronized (stateLock) {
                state = EXECUTING;
            }
            worker.perform(executer);
        }
    };

    private final Runnable executer = new Runnable() {
        public void run() {
            try {
                // Each pass takes the head under queueLock and removes it only if it is due, then
                // runs it outside the lock so other threads can schedule or cancel during perform.
                while (true) {
                    TimedOperation next = null;
                    synchronized (queueLock) {
                        long now = System.currentTimeMillis();
                        if (!queue.isEmpty()) {
                            TimedOperation oper = queue.findMin();
                            // With now at 1000, an operation scheduled for 990 is removed and run;
                            // one scheduled for 1010 ends the drain.
                            if (oper != null && oper.getScheduledTime() <= now) {
                                if (debug)
                                    System.err.println(System.currentTimeMillis() + "\t" + name + ": Time to do " + oper);
                                next = queue.deleteMin();
                                if (watchdog != null)
                                    watchdog.setValue(queue.size());
                            } else
                                if (debug)
                                    System.err.println(System.currentTimeMillis() + "\t" + name + ": not yet time to execute " + oper);
                        }
                    }
                    if (next != null) {
                        if (debug)
                            System.err.println(System.currentTimeMillis() + "\t" + "name:Executing " + next);
                        next.perform();
                    } else {
                        if (debug)
                            System.err.println(System.currentTimeMillis() + "\t" + "name:Nothing to execute");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (stateLock) {
                state = IDLE;
            }
            reschedule();
        }
    };

    /**
     * Returns at once while SCHEDULING or EXECUTING; from IDLE or SCHEDULED it marks SCHEDULING,
     * copies the head's scheduled time into wakeUp, ends at SCHEDULED or IDLE, and only then,
     * outside both locks, hands wakeUp to the scheduler.
     */
    private void reschedule() {
        boolean schedule = false;
        synchronized (stateLock) {
            if (state == EXECUTING || state == SCHEDULING)
                return;
            state = SCHEDULING;
        }
        synchronized (queueLock) {
            TimedOperation next = queue.findMin();
            if (next != null) {
                if (debug)
                    System.err.println(System.currentTimeMillis() + "\t" + name + ": scheduling wake up at " + next.getScheduledTime());
                // The wake-up uses the head's scheduled time, not its target time.
                wakeUp.setTargetTime(next.getScheduledTime());
                schedule = true;
            }
        }
        synchronized (stateLock) {
            state = schedule ? SCHEDULED : IDLE;
        }
        if (schedule)
            scheduler.scheduleOperation(wakeUp);
    }
}
