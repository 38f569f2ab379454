/*
 * Stand-in for the timeandmoney library's TimeUnit (com.domainlanguage.time; not served by Maven Central),
 * written from this program's callers: the fixed units a Duration is counted in.
 */
package com.domainlanguage.time;

import java.io.Serializable;

public class TimeUnit implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final TimeUnit millisecond = new TimeUnit("millisecond", 1L);
    public static final TimeUnit second = new TimeUnit("second", 1000L);
    public static final TimeUnit minute = new TimeUnit("minute", 60L * 1000L);
    public static final TimeUnit hour = new TimeUnit("hour", 60L * 60L * 1000L);
    public static final TimeUnit day = new TimeUnit("day", 24L * 60L * 60L * 1000L);
    public static final TimeUnit week = new TimeUnit("week", 7L * 24L * 60L * 60L * 1000L);

    private final String name;
    private final long millis;

    private TimeUnit(String name, long millis) {
        this.name = name;
        this.millis = millis;
    }

    long toMillis(long quantity) {
        return Math.multiplyExact(quantity, millis);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TimeUnit && ((TimeUnit) other).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return name;
    }
}
