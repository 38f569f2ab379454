package com.sellenia.util.load;

/**
 * Measures how busy something is: the share of time, since it was made, that it spent working.
 */
public class WorkingTime {

    private final long created = System.nanoTime();
    private long workedNanos;
    private long workingSince = -1;

    public synchronized void setWorking(boolean working) {
        long now = System.nanoTime();
        if (working && workingSince < 0) {
            workingSince = now;
        } else if (!working && workingSince >= 0) {
            workedNanos += now - workingSince;
            workingSince = -1;
        }
    }

    /** From 0 (idle all the time) to 1 (working all the time). */
    public synchronized double getLoad() {
        long now = System.nanoTime();
        long worked = workedNanos + (workingSince >= 0 ? now - workingSince : 0);
        long elapsed = now - created;
        return elapsed <= 0 ? 0 : (double) worked / elapsed;
    }
}
