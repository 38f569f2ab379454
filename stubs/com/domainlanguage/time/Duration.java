/*
 * Stand-in for the timeandmoney library's Duration (com.domainlanguage.time; not served by Maven Central),
 * written from this program's callers: a length of time held in milliseconds.
 */
package com.domainlanguage.time;

import com.domainlanguage.base.Ratio;

import java.io.Serializable;
import java.math.BigDecimal;

public class Duration implements Comparable<Duration>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final Duration NONE = milliseconds(0);

    private final long millis;

    protected Duration(long quantity, TimeUnit unit) {
        if (quantity < 0) {
            throw new IllegalArgumentException("Duration must not be negative: " + quantity + " " + unit);
        }
        this.millis = unit.toMillis(quantity);
    }

    public static Duration milliseconds(long howMany) {
        return new Duration(howMany, TimeUnit.millisecond);
    }

    public static Duration seconds(long howMany) {
        return new Duration(howMany, TimeUnit.second);
    }

    public static Duration minutes(long howMany) {
        return new Duration(howMany, TimeUnit.minute);
    }

    public static Duration hours(long howMany) {
        return new Duration(howMany, TimeUnit.hour);
    }

    public static Duration days(long howMany) {
        return new Duration(howMany, TimeUnit.day);
    }

    long inMilliseconds() {
        return millis;
    }

    public Duration plus(Duration other) {
        return milliseconds(millis + other.millis);
    }

    public Duration minus(Duration other) {
        if (other.millis > millis) {
            throw new IllegalArgumentException("Result would be negative: " + this + " - " + other);
        }
        return milliseconds(millis - other.millis);
    }

    public TimePoint addedTo(TimePoint point) {
        return point.plus(this);
    }

    public TimePoint subtractedFrom(TimePoint point) {
        return point.minus(this);
    }

    public TimeInterval startingFrom(TimePoint start) {
        return TimeInterval.startingFrom(start, this);
    }

    public TimeInterval preceding(TimePoint end) {
        return TimeInterval.preceding(end, this);
    }

    public Ratio dividedBy(Duration divisor) {
        return Ratio.of(BigDecimal.valueOf(millis), BigDecimal.valueOf(divisor.millis));
    }

    @Override
    public int compareTo(Duration other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Duration && ((Duration) other).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    /**
     * In this stub the length always prints as milliseconds, as in "90000 ms", while the library's
     * Duration prints it normalized into named units such as minutes and seconds.
     */
    @Override
    public String toString() {
        return millis + " ms";
    }
}
