/*
 * A round-trip time kept as whole nanoseconds. It is built from nanoseconds or fractional
 * milliseconds, read back in either unit, formatted as text and ordered by its nanosecond value.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.Duration;

public class DefaultRoundTripTime implements RoundTripTime {

    public static final long ONE_MILLISECOND_IN_NANOS = 1000 * 1000;
    public static final long ONE_SECOND_IN_MILLISECONDS = 1000;
    public static final long ONE_SECOND_IN_NANOS = ONE_MILLISECOND_IN_NANOS * ONE_SECOND_IN_MILLISECONDS;

    public static DefaultRoundTripTime fromNanos(long duration) {
        return new DefaultRoundTripTime(duration);
    }

    public static DefaultRoundTripTime fromMillis(double milliSeconds) {
        final double nanos = (milliSeconds * ONE_MILLISECOND_IN_NANOS);
        // The cast truncates toward zero: 1.2345678 ms gives about 1234567.8 ns, and 1234567 is
        // stored.
        return new DefaultRoundTripTime((long) nanos);
    }

    private final long valueInNanos;

    public DefaultRoundTripTime(long valueInNanos) {
        this.valueInNanos = valueInNanos;
    }

    @Override
    public double getValueInMilliseconds() {
        return this.valueInNanos * 1.0e-6;
    }

    @Override
    public long getValueInNanos() {
        return this.valueInNanos;
    }

    @Override
    public boolean isKnown() {
        return true;
    }

    @Override
    public String describe() {
        // Integer division drops the sub-millisecond part, so 1000999999 ns counts as 1000 ms and
        // stays in the millisecond branch.
        final long millis = this.valueInNanos / 1000000;
        // Only values strictly above one second switch to Duration text. For example, 1500000000
        // ns is 1500 ms and takes this branch, while exactly 1000 ms prints as 1000.0 ms.
        if (millis > ONE_SECOND_IN_MILLISECONDS) {
            return " " + Duration.milliseconds(millis).toString();
        } else {
            return String.format("%6.1f ms", getValueInMilliseconds());
        }
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, the same mixing Long.hashCode uses.
        return (int) (this.valueInNanos ^ (this.valueInNanos>>>32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj.getClass() != getClass()) return false;

        DefaultRoundTripTime that = (DefaultRoundTripTime) obj;
        return that.valueInNanos == this.valueInNanos;
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * Orders against any RoundTripTime by its nanosecond value. Two different implementations with
     * equal nanos compare as 0 even though equals, which needs the same class, reports them
     * unequal.
     */
    @Override
    public int compareTo(RoundTripTime o) {
        if (this.valueInNanos < o.getValueInNanos()) {
            return -1;
        } else if (this.valueInNanos > o.getValueInNanos()) {
            return 1;
        }
        return 0;
    }
}
