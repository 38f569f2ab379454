/*
 * Turns one requirement criterion result into a display value string and a unit string, and keeps
 * them with the result, a display name and a sort order. The value and unit are computed once, in
 * the constructor. getValueAndUnit chooses a formatter from the runtime type of the result's
 * value: power in dBm, decibels, data rate in Mbit/s, round-trip time in ms or s, and relative
 * packet loss in percent. Any other value is shown as plain text. Non-finite doubles and unknown
 * round-trip times become "N/A", with their unit kept.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

import java.util.concurrent.TimeUnit;

import javafx.util.Pair;

class CriterionPresentation {

    /**
     * Shown in place of a value that cannot be presented: a non-finite number, an unknown
     * round-trip time, or a count of -1.
     */
    public static final String NA = "N/A";

    private static final int ONE_HUNDRED_MILLI_SECONDS = 100;
    /**
     * This bound is in seconds, not milliseconds, because isTimeBetween takes its upper limit in
     * seconds.
     */
    private static final int ONE_SECOND = 1;
    private static final double MILLI_TO_SECOND = 0.001;
    private static final String ONE_DECIMAL_FORMAT = "%.1f";
    private static final String INTEGER_FORMAT = "%d";
    private static final String DECIMAL_AS_INTEGER_FORMAT = "%.0f";
    /**
     * Pads the value to five characters with no decimals, so 12.4 becomes "   12".
     */
    private static final String RIGHT_ALIGNED_5_INTEGERS_FORMAT = "%5.0f";
    private static final String DBM_UNIT = "dBm";
    private static final String DECIBEL_UNIT = "dB";
    private static final String MEGABITS_PER_SECOND_UNIT = DataRate.MEGABITS_PER_SECOND;
    private static final String MILLI_SECONDS_UNIT = "ms";
    private static final String SECONDS_UNIT = "s";
    private static final String PERCENTAGE_UNIT = "%";
    private static final String NO_UNIT = "";
    /**
     * Shared pairs returned early for a non-finite dB or dBm value and for an unknown round-trip
     * time.
     */
    private static final Pair<String, String> NOT_APPLICABLE_DECIBEL = new Pair<>(NA, DECIBEL_UNIT);
    private static final Pair<String, String> NOT_APPLICABLE_DBM = new Pair<>(NA, DBM_UNIT);
    private static final Pair<String, String> NOT_APPLICABLE_MS = new Pair<>(NA, MILLI_SECONDS_UNIT);

    private final RequirementCriterionResult<?> criterionResult;
    private final String exposedName;
    private final Pair<String, String> valueAndUnit;
    private final int sortOrder;

    CriterionPresentation(RequirementCriterionResult<?> criterionResult, String exposedName, int sortOrder) {
        this.criterionResult = criterionResult;
        this.exposedName = exposedName;
        this.sortOrder = sortOrder;

        // The getters return this cached pair, so the text reflects the value as it was at
        // construction.
        this.valueAndUnit = getValueAndUnit(criterionResult);
    }

    String getValueString() {
        return valueAndUnit.getKey();
    }

    String getUnitString() {
        return valueAndUnit.getValue();
    }

    String getExposedName() {
        return exposedName;
    }

    RequirementCriterionResult<?> getCriterionResult() {
        return criterionResult;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * The instanceof checks run in order, and the first match decides the format. A value that
     * matches none of them falls through to the number-of check and then to toString.
     */
    private Pair<String, String> getValueAndUnit(RequirementCriterionResult<?> criterionResult) {
        Object objectValue = criterionResult.getValue();

        Pair<String, String> tuple;

        if (objectValue instanceof Power) {
            Power power = (Power) objectValue;
            tuple = getPowerValueUnit(power);
        } else if (objectValue instanceof Decibel) {
            Decibel decibel = (Decibel) objectValue;
            tuple = getDecibelValueUnit(decibel);
        } else if (objectValue instanceof DataRate) {
            DataRate dataRate = (DataRate) objectValue;
            // The data rate is rounded to whole megabits per second, so 54.6 shows as "55".
            tuple = valueUnitTuple(DECIMAL_AS_INTEGER_FORMAT, dataRate.toMegabitsPerSecond(), MEGABITS_PER_SECOND_UNIT);
        } else if (objectValue instanceof RoundTripTime) {
            RoundTripTime time = (RoundTripTime) objectValue;
            tuple = getRoundTripTimeValueUnit(time);
        } else if (objectValue instanceof RelativePacketLoss) {
            RelativePacketLoss packetLoss = (RelativePacketLoss) objectValue;
            tuple = valueUnitTuple(RIGHT_ALIGNED_5_INTEGERS_FORMAT, packetLoss.getValue().doubleValue(), PERCENTAGE_UNIT);
        } else if (objectValue instanceof AbsolutePacketLoss) {
            tuple = valueNoUnit(objectValue.toString());
        } else if (isNumberOfFunction(criterionResult)) {
            Integer number = (Integer) objectValue;
            if (number == -1) {
                tuple = valueNoUnit(NA);
            } else {
                tuple = valueNoUnit(number.toString());
            }
        } else {
            tuple = valueNoUnit(objectValue.toString());
        }
        return tuple;
    }

    private Pair<String, String> getDecibelValueUnit(Decibel decibel) {
        double decibelValue = decibel.toDecibelValue();
        if (isDoubleOk(decibelValue)) {
            return valueUnitTuple(DECIMAL_AS_INTEGER_FORMAT, decibelValue, DECIBEL_UNIT);
        } else {
            return NOT_APPLICABLE_DECIBEL;
        }
    }

    private Pair<String, String> getPowerValueUnit(Power power) {
        double powerValue = power.dBmValue();
        if (isDoubleOk(powerValue)) {
            return valueUnitTuple(DECIMAL_AS_INTEGER_FORMAT, powerValue, DBM_UNIT);
        } else {
            return NOT_APPLICABLE_DBM;
        }
    }

    private Pair<String, String> getRoundTripTimeValueUnit(RoundTripTime time) {
        if (time.isKnown()) {
            return makeValueUnitOfKnownTripTime(time);
        } else {
            return NOT_APPLICABLE_MS;
        }
    }

    /**
     * The value is split into three ranges. Below 100 ms it keeps one decimal, so 23.456 ms
     * becomes "23.5" ms. From 100 ms up to, but not including, 1 s it is truncated to whole
     * milliseconds, so 456.9 ms becomes "456" ms. From 1 s upward it is shown in seconds with one
     * decimal, so 1234.9 ms becomes 1.234 and is shown as "1.2" s.
     */
    private Pair<String, String> makeValueUnitOfKnownTripTime(RoundTripTime time) {
        Pair<String, String> tuple;
        if (isTimeBelow(time, ONE_HUNDRED_MILLI_SECONDS)) {
            tuple = valueUnitTuple(ONE_DECIMAL_FORMAT, time.getValueInMilliseconds(), MILLI_SECONDS_UNIT);
        } else if (isTimeBetween(time, ONE_HUNDRED_MILLI_SECONDS, ONE_SECOND)) {
            tuple = valueUnitTuple(INTEGER_FORMAT, getLongValueInMilliseconds(time), MILLI_SECONDS_UNIT);
        } else {
            tuple = valueUnitTuple(ONE_DECIMAL_FORMAT, getValuesInSeconds(time), SECONDS_UNIT);
        }
        return tuple;
    }

    private double getValuesInSeconds(RoundTripTime time) {
        // The nanoseconds are truncated to whole milliseconds before being scaled by 0.001, so
        // sub-millisecond detail is dropped before the seconds are formatted.
        return TimeUnit.NANOSECONDS.toMillis(time.getValueInNanos()) * MILLI_TO_SECOND;
    }

    private long getLongValueInMilliseconds(RoundTripTime time) {
        return TimeUnit.NANOSECONDS.toMillis(time.getValueInNanos());
    }

    private boolean isTimeBelow(RoundTripTime time, int milliSeconds) {
        return time.getValueInNanos() < TimeUnit.MILLISECONDS.toNanos(milliSeconds);
    }

    /**
     * The range is half-open: it includes the lower millisecond bound and excludes the upper bound
     * in seconds.
     */
    private boolean isTimeBetween(RoundTripTime time, int minimumMilliSeconds, int maximumSeconds) {
        return (time.getValueInNanos() >= TimeUnit.MILLISECONDS.toNanos(minimumMilliSeconds)) &&
            (time.getValueInNanos() < TimeUnit.SECONDS.toNanos(maximumSeconds));
    }

    private boolean isNumberOfFunction(RequirementCriterionResult<?> criterionResult) {
        String type = criterionResult.getCriterion().getMeasurementListFunction().getType();
        // The type must match exactly. Calling equals on the literal makes a null type give false.
        return "number_of_access_points".equals(type) || "channel_overlap".equals(type);
    }

    private Pair<String, String> valueNoUnit(String value) {
        return valueUnit(value, NO_UNIT);
    }

    /**
     * This long overload serves the "%d" format, which throws IllegalFormatConversionException if
     * it is given a double.
     */
    private Pair<String, String> valueUnitTuple(String format, long value, String unit) {
        return valueUnit(String.format(format, value), unit);
    }

    private Pair<String, String> valueUnitTuple(String format, double value, String unit) {
        // A non-finite value is replaced by N/A, but its unit is still returned.
        return (isDoubleOk(value)) ? valueUnit(String.format(format, value), unit) : valueUnit(NA, unit);
    }

    private Pair<String, String> valueUnit(String value, String unit) {
        return new Pair<>(value, unit);
    }

    private boolean isDoubleOk(double value) {
        return !Double.isInfinite(value) && !Double.isNaN(value);
    }
}
