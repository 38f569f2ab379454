/*
 * Reads time, measures durations and sleeps, optionally on a clock scaled by a multiplier. At 1.0
 * it uses System.nanoTime directly. Otherwise a reading is the nanoseconds elapsed since
 * construction times the multiplier, and sleeps and adjusted durations divide real time by it.
 */
package com.sellenia.commons.time;

import java.util.concurrent.TimeUnit;

public class DefaultTimeHandler implements TimeHandler {

    private final double timeMultiplier;
    private final long referenceTime;

    public DefaultTimeHandler() {
        this(1.0);
    }
    
    public DefaultTimeHandler(double timeMultiplier) {
        this.timeMultiplier = timeMultiplier;
        referenceTime = System.nanoTime();
    }

    /**
     * With a multiplier other than 1.0, readings count from this handler's construction, so
     * TimeReferences are only meaningful against the same handler.
     */
    private long getNanoTime() {
        if (timeMultiplier == 1.0) {
            return System.nanoTime();
        } else {
            long time = System.nanoTime() - referenceTime;
            return Math.round(time * timeMultiplier);
        }
    }
    
    public TimeReference getTime() {
        return new TimeReference(getNanoTime());
    }

    public long getDurationSince(TimeReference time, TimeUnit timeUnit) {
        return timeUnit.convert(getNanoTime() - time.getTime(), TimeUnit.NANOSECONDS);
    }

    public long getAdjustedDuration(long duration, TimeUnit timeUnit) {
        // Turns a scaled duration into real time: multiplier 2.0 turns 10 seconds into 5, and the
        // result is rounded to whole nanoseconds before conversion.
        return timeUnit.convert(Math.round(timeUnit.toNanos(duration) / timeMultiplier), TimeUnit.NANOSECONDS);
    }

    public void sleep(long duration, TimeUnit timeUnit) throws InterruptedException {
        if (timeMultiplier == 1.0) {
            timeUnit.sleep(duration);
        } else {
            TimeUnit.NANOSECONDS.sleep(Math.round(timeUnit.toNanos(duration) / timeMultiplier));
        }
    }
    
}
