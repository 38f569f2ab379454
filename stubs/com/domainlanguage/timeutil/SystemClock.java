/*
 * Stand-in for the timeandmoney library's SystemClock (com.domainlanguage.timeutil; not served by Maven
 * Central): the computer's clock as a TimeSource.
 */
package com.domainlanguage.timeutil;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;

public class SystemClock {
    private static final TimeSource SOURCE = new TimeSource() {
        @Override
        public TimePoint now() {
            return SystemClock.now();
        }
    };

    public static TimeSource timeSource() {
        return SOURCE;
    }

    public static TimePoint now() {
        return TimePoint.from(System.currentTimeMillis());
    }
}
