/*
 * Holds a round-trip time as whole nanoseconds and describes it for display. describe picks
 * milliseconds or, above one second, seconds, rounds to three significant figures and formats with
 * locale-aware decimal symbols, and zero is shown as "<1 ms". Equality, hashing and ordering all
 * use the nanosecond value.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.sellenia.locale.Localization;

import java.text.DecimalFormat;

public class DefaultRoundTripTime implements RoundTripTime {

    public static final long ONE_MILLISECOND_IN_NANOS = 1000000;

    public static final long ONE_SECOND_IN_MILLISECONDS = 1000;

    public static final long ONE_SECOND_IN_NANOS = ONE_SECOND_IN_MILLISECONDS * ONE_MILLISECOND_IN_NANOS;

    private static final String SECONDS_VALUE_FORMAT = "#,##0.##";

    private static final String MILLI_SECONDS_VALUE_FORMAT = "#,##0.#";

    private static final String SECONDS_UNIT = "s";

    private static final String MILLI_SECONDS_UNIT = "ms";

    private final long valueInNanos;

    public static DefaultRoundTripTime fromNanos(long duration) {
        return new DefaultRoundTripTime(duration);
    }

    public static DefaultRoundTripTime fromMillis(double milliSeconds) {
        // The cast truncates toward zero, so 1.5 ms becomes 1,500,000 ns and any fraction of a
        // nanosecond is dropped.
        double nanos = milliSeconds * ONE_MILLISECOND_IN_NANOS;
        return new DefaultRoundTripTime((long) nanos);
    }

    public DefaultRoundTripTime(long valueInNanos) {
        this.valueInNanos = valueInNanos;
    }

    @Override
    public double getValueInMilliseconds() {
        return (valueInNanos * 1.0e-6);
    }

    @Override
    public long getValueInNanos() {
        return valueInNanos;
    }

    @Override
    public boolean isKnown() {
        return true;
    }

    @Override
    public String describe() {
        ValueAndUnit valueUnit = describeValueAndUnit();
        return valueUnit.getValue() + " " + valueUnit.getUnit();
    }

    /**
     * Example: 12,345,678 ns is 12.345678 ms, stays in milliseconds, rounds to 12.3 and prints
     * "12.3 ms"; 2,345,678,900 ns is 2,345.6789 ms, above the threshold, so it is scaled to
     * 2.3456789 s, rounds to 2.35 and prints "2.35 s".
     */
    private ValueAndUnit describeValueAndUnit() {
        if (valueInNanos == 0) {
            return new ValueAndUnit("<1", getUnit(false));
        }
        double inValue = valueInNanos / (double) ONE_MILLISECOND_IN_NANOS;
        boolean isSecond = isSecondsUnitNeeded(inValue);
        String pattern = getPattern(isSecond);
        double value = getScaledValue(inValue);
        return new ValueAndUnit(
                new DecimalFormat(pattern, Localization.getDecimalFormatSymbols()).format(roundToSignificantFigures(value, 3)),
                getUnit(isSecond));
    }

    private double getScaledValue(double inValue) {
        if (isSecondsUnitNeeded(inValue)) {
            return inValue / ONE_SECOND_IN_MILLISECONDS;
        }
        return inValue;
    }

    private String getUnit(boolean isSecond) {
        if (isSecond) {
            return SECONDS_UNIT;
        }
        return MILLI_SECONDS_UNIT;
    }

    private String getPattern(boolean isSecond) {
        if (isSecond) {
            return SECONDS_VALUE_FORMAT;
        }
        return MILLI_SECONDS_VALUE_FORMAT;
    }

    private boolean isSecondsUnitNeeded(double value) {
        // Strictly greater, so exactly 1,000 ms stays in milliseconds and prints with a grouping
        // separator rather than as 1 s.
        return value > ONE_SECOND_IN_MILLISECONDS;
    }

    /**
     * The ceiling of log10 gives the count of digits before the point, so for 12.345678 d is 2,
     * power is 1 and the value is rounded at tenths. Negative input uses its absolute value for
     * the magnitude, and zero returns early because log10(0) is negative infinity.
     */
    private static double roundToSignificantFigures(double num, int n) {
        if (num == 0) {
            return 0;
        }
        double absolute = (num < 0) ? -num : num;
        final double d = Math.ceil(Math.log10(absolute));
        final int power = n - (int) d;
        final double magnitude = Math.pow(10, power);
        final long shifted = Math.round(num * magnitude);
        return shifted / magnitude;
    }


    @Override
    public int hashCode() {
        // Same folding of the 64-bit value as Long.hashCode, consistent with equals.
        return (int) (valueInNanos ^ (valueInNanos >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        final DefaultRoundTripTime that = (DefaultRoundTripTime)obj;
        return that.valueInNanos == this.valueInNanos;
    }

    @Override
    public String toString() {
        return describe();
    }

    @Override
    public int compareTo(final RoundTripTime o) {
        // Compares by nanoseconds against any RoundTripTime, so it orders mixed implementations,
        // while equals only matches another DefaultRoundTripTime.
        if (valueInNanos < o.getValueInNanos()) {
            return -1;
        }
        if (valueInNanos > o.getValueInNanos()) {
            return 1;
        }
        return 0;
    }

    private class ValueAndUnit {

        private final String value;

        private final String unit;

        public ValueAndUnit(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }

    }

}
