package com.sellenia.commons.time;

import java.util.concurrent.TimeUnit;

/**
 * The time a survey tool runs by; it may run faster than the clock.
 */
public interface TimeHandler {

    TimeReference getTime();

    long getDurationSince(TimeReference time, TimeUnit timeUnit);

    /** How long the duration of handler time lasts on the clock. */
    long getAdjustedDuration(long duration, TimeUnit timeUnit);

    void sleep(long duration, TimeUnit timeUnit) throws InterruptedException;
}
