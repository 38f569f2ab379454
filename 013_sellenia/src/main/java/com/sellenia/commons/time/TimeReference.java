package com.sellenia.commons.time;

/**
 * A moment of a TimeHandler's time, in nanoseconds.
 */
public class TimeReference {

    private final long time;

    public TimeReference(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
