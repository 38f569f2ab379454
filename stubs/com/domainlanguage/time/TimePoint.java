/*
 * Stand-in for the timeandmoney library's TimePoint (com.domainlanguage.time; not served by Maven Central),
 * written from this program's callers: an instant held as milliseconds since 1970-01-01 GMT.
 */
package com.domainlanguage.time;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimePoint implements Comparable<TimePoint>, Serializable {
    private static final long serialVersionUID = 1L;

    private final long millis;

    private TimePoint(long millis) {
        this.millis = millis;
    }

    public static TimePoint from(long millisecondsSinceEpoch) {
        return new TimePoint(millisecondsSinceEpoch);
    }

    public static TimePoint from(Date date) {
        return from(date.getTime());
    }

    public static TimePoint at(int year, int month, int date, int hour, int minute, int second, TimeZone zone) {
        return at(year, month, date, hour, minute, second, 0, zone);
    }

    public static TimePoint at(int year, int month, int date, int hour, int minute, int second, int millisecond,
            TimeZone zone) {
        Calendar calendar = new GregorianCalendar(zone);
        calendar.clear();
        calendar.set(year, month - 1, date, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return from(calendar.getTimeInMillis());
    }

    public static TimePoint atMidnightGMT(int year, int month, int date) {
        return at(year, month, date, 0, 0, 0, TimeZone.getTimeZone("GMT"));
    }

    public Date asJavaUtilDate() {
        return new Date(millis);
    }

    public TimePoint plus(Duration duration) {
        return from(millis + duration.inMilliseconds());
    }

    public TimePoint minus(Duration duration) {
        return from(millis - duration.inMilliseconds());
    }

    public boolean isBefore(TimePoint other) {
        return millis < other.millis;
    }

    public boolean isAfter(TimePoint other) {
        return millis > other.millis;
    }

    public boolean isBefore(TimeInterval interval) {
        return interval.isAfter(this);
    }

    public boolean isAfter(TimeInterval interval) {
        return interval.isBefore(this);
    }

    public TimeInterval until(TimePoint end) {
        return TimeInterval.over(this, end);
    }

    public TimeInterval since(TimePoint start) {
        return TimeInterval.over(start, this);
    }

    @Override
    public int compareTo(TimePoint other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TimePoint && ((TimePoint) other).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return asJavaUtilDate().toString();
    }
}
