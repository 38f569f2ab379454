/*
 * Stand-in for the timeandmoney library's TimeInterval (com.domainlanguage.time; not served by Maven Central),
 * written from this program's callers: an interval of TimePoints whose limits are each included or not;
 * a null limit is unbounded.
 */
package com.domainlanguage.time;

import java.io.Serializable;

public class TimeInterval implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TimePoint start;
    private final boolean startIncluded;
    private final TimePoint end;
    private final boolean endIncluded;

    public TimeInterval(TimePoint start, boolean startIncluded, TimePoint end, boolean endIncluded) {
        if (start != null && end != null && end.isBefore(start)) {
            throw new IllegalArgumentException("Interval ends before it starts: " + start + " - " + end);
        }
        this.start = start;
        this.startIncluded = start != null && startIncluded;
        this.end = end;
        this.endIncluded = end != null && endIncluded;
    }

    public static TimeInterval over(TimePoint start, boolean closedStart, TimePoint end, boolean closedEnd) {
        return new TimeInterval(start, closedStart, end, closedEnd);
    }

    /** Includes the start, excludes the end. */
    public static TimeInterval over(TimePoint start, TimePoint end) {
        return over(start, true, end, false);
    }

    public static TimeInterval closed(TimePoint start, TimePoint end) {
        return over(start, true, end, true);
    }

    public static TimeInterval open(TimePoint start, TimePoint end) {
        return over(start, false, end, false);
    }

    public static TimeInterval startingFrom(TimePoint start, Duration length) {
        return over(start, start.plus(length));
    }

    public static TimeInterval preceding(TimePoint end, Duration length) {
        return over(end.minus(length), end);
    }

    public static TimeInterval everFrom(TimePoint start) {
        return over(start, true, null, false);
    }

    public static TimeInterval everPreceding(TimePoint end) {
        return over(null, false, end, false);
    }

    public TimePoint start() {
        return start;
    }

    public TimePoint end() {
        return end;
    }

    public boolean hasLowerLimit() {
        return start != null;
    }

    public boolean hasUpperLimit() {
        return end != null;
    }

    public boolean includesLowerLimit() {
        return startIncluded;
    }

    public boolean includesUpperLimit() {
        return endIncluded;
    }

    public boolean isClosed() {
        return startIncluded && endIncluded;
    }

    public boolean isOpen() {
        return !startIncluded && !endIncluded;
    }

    public Duration length() {
        if (start == null || end == null) {
            throw new IllegalStateException("An unbounded interval has no length: " + this);
        }
        return Duration.milliseconds(end.asJavaUtilDate().getTime() - start.asJavaUtilDate().getTime());
    }

    public boolean isEmpty() {
        if (start == null || end == null) {
            return false;
        }
        return start.equals(end) && !isClosed();
    }

    /** True when the whole interval lies after the point. */
    public boolean isAfter(TimePoint point) {
        if (start == null) {
            return false;
        }
        return point.isBefore(start) || (point.equals(start) && !startIncluded);
    }

    /** True when the whole interval lies before the point. */
    public boolean isBefore(TimePoint point) {
        if (end == null) {
            return false;
        }
        return point.isAfter(end) || (point.equals(end) && !endIncluded);
    }

    public boolean includes(TimePoint point) {
        return !isBefore(point) && !isAfter(point);
    }

    public boolean covers(TimeInterval other) {
        boolean lowerOk = start == null
                || (other.start != null && (other.start.isAfter(start)
                        || (other.start.equals(start) && (startIncluded || !other.startIncluded))));
        boolean upperOk = end == null
                || (other.end != null && (other.end.isBefore(end)
                        || (other.end.equals(end) && (endIncluded || !other.endIncluded))));
        return lowerOk && upperOk;
    }

    public TimeInterval intersect(TimeInterval other) {
        TimePoint newStart;
        boolean newStartIncluded;
        if (start == null || (other.start != null && other.start.isAfter(start))) {
            newStart = other.start;
            newStartIncluded = other.startIncluded;
        } else if (other.start == null || start.isAfter(other.start)) {
            newStart = start;
            newStartIncluded = startIncluded;
        } else {
            newStart = start;
            newStartIncluded = startIncluded && other.startIncluded;
        }
        TimePoint newEnd;
        boolean newEndIncluded;
        if (end == null || (other.end != null && other.end.isBefore(end))) {
            newEnd = other.end;
            newEndIncluded = other.endIncluded;
        } else if (other.end == null || end.isBefore(other.end)) {
            newEnd = end;
            newEndIncluded = endIncluded;
        } else {
            newEnd = end;
            newEndIncluded = endIncluded && other.endIncluded;
        }
        if (newStart != null && newEnd != null && newEnd.isBefore(newStart)) {
            return over(newStart, false, newStart, false);
        }
        return over(newStart, newStartIncluded, newEnd, newEndIncluded);
    }

    public boolean intersects(TimeInterval other) {
        return !intersect(other).isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TimeInterval)) {
            return false;
        }
        TimeInterval that = (TimeInterval) other;
        if (isEmpty() && that.isEmpty()) {
            return true;
        }
        return java.util.Objects.equals(start, that.start) && java.util.Objects.equals(end, that.end)
                && startIncluded == that.startIncluded && endIncluded == that.endIncluded;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(start, end, startIncluded, endIncluded);
    }

    @Override
    public String toString() {
        return (startIncluded ? "[" : "(") + (start == null ? "-inf" : start) + ", "
                + (end == null ? "inf" : end) + (endIncluded ? "]" : ")");
    }
}
