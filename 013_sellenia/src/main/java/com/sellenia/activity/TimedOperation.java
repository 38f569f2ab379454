/*
 * An Operation carrying three millisecond timestamps: the requested target, the scheduled time
 * copied from the target by setScheduled, and the queued time copied from the scheduled time by
 * setQueued, plus an index slot for a queue. Zero in the scheduled or queued time means not
 * scheduled or not queued. isPossible needs a scheduled time and a queued time that is not in the
 * future, and compareTo orders by queued time.
 */
package com.sellenia.activity;

public abstract class TimedOperation implements Operation {
    private long targetTime = 0;
    private long scheduledTime = 0;
    private long queuedTime = 0;
    private int indexInQueue = -1;


    public TimedOperation(long targetTime) {
        this.targetTime = targetTime;
    }

    public TimedOperation() {
        this(0);
    }

    /**
     * A scheduled operation that is not queued also passes, since a queued time of 0 is never
     * after now.
     */
    public boolean isPossible() {
        return isScheduled() && queuedTime <= System.currentTimeMillis();
    }

    public boolean isScheduled() {
        return scheduledTime > 0;
    }

    public boolean isQueued() {
        return queuedTime > 0;
    }

    /**
     * Copies targetTime at the moment of the call, so a later setTargetTime changes nothing here
     * until setScheduled runs again.
     */
    void setScheduled(boolean scheduled) {
        if (scheduled)
            scheduledTime = targetTime;
        else
            scheduledTime = 0;
    }

    void setQueued(boolean queued) {
        if (queued)
            queuedTime = scheduledTime;
        else
            queuedTime = 0;
    }

    public long getScheduledTime() { return scheduledTime; }

    public long getQueuedTime() { return queuedTime; }

    public long getTargetTime() { return targetTime; }

    /**
     * Fills in the current time only when no target has been set.
     */
    public void initTargetTime() {
        if (targetTime == 0)
            targetTime = System.currentTimeMillis();
    }

    public void setTargetTime(long time) { targetTime = time; }

    public void setRelativeTargetTime(long waitTime) {
        setTargetTime(System.currentTimeMillis() + waitTime);
    }

    void setIndexInQueue(int index) { indexInQueue = index; }
    int getIndexInQueue() { return indexInQueue; }

    /**
     * Returns a long difference rather than the int of Comparable; it is negative when this
     * operation was queued earlier.
     */
    public long compareTo(Object other) {
        return queuedTime - ((TimedOperation) other).queuedTime;
    }

    public String toString() {
        return getClass().getName() + " queuedTime: " + queuedTime + " scheduledTime:" + scheduledTime
        + " " + targetTime;
    }
}
