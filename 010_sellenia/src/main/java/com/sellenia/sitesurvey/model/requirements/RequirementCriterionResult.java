/*
 * Records the outcome of checking one requirement criterion: the criterion, the value it was
 * checked against, and a three-way status, with a boolean pass flag derived from that status.
 * setUpBuilder first lets the criterion configure the builder. It then turns the value into a
 * display form chosen by its runtime type, and hands that form and the pass flag to the builder.
 * Equality and hashing use the value and the pass flag, never the criterion.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.DataRate;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RequirementCriterionResult<T> {

    /** Whether the value met the criterion, or the criterion does not apply to the sample. */
    public enum Status {
        Pass, Fail, NotApplicable;

        public boolean isFail() {
            return this == Fail;
        }
    }

    private final RequirementCriterion<T> requirementCriterion;
    private final T value;
    /**
     * True for both Pass and NotApplicable; it is set only in the Status constructor.
     */
    private final boolean pass;
    private final Status status;

    public static <T> RequirementCriterionResult<T> passedWithValue(RequirementCriterion<T> criterion, T value) {
        return new RequirementCriterionResult<>(criterion, value, true);
    }

    public static <T> RequirementCriterionResult<T> failedWithValue(RequirementCriterion<T> criterion, T value) {
        return new RequirementCriterionResult<>(criterion, value, false);
    }

    public RequirementCriterionResult(RequirementCriterion<T> requirementCriterion, T value, boolean pass) {
        // The boolean form can only yield Pass or Fail, so NotApplicable is reachable only through
        // the other constructor.
        this(requirementCriterion, value, pass ? Status.Pass : Status.Fail);
    }

    public RequirementCriterionResult(RequirementCriterion<T> requirementCriterion, T value, Status status) {
        this.requirementCriterion = requirementCriterion;
        this.value = value;
        // NotApplicable counts as passed, so isCriterionPassed returns true for it and the builder
        // shows it as passing.
        this.pass = status != Status.Fail;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public RequirementCriterion<T> getCriterion() {
        return requirementCriterion;
    }

    /** The measured or predicted value the criterion was checked against. */
    public T getValue() {
        return value;
    }

    public boolean isCriterionPassed() {
        return pass;
    }

    public void setUpBuilder(CriterionBuilder builder) {
        // The criterion configures the builder before the live value is set.
        requirementCriterion.setUpBuilder(builder);
        Object theValue;

        if (value instanceof Power) {
            Power power = (Power) value;
            // Power is shown in dBm rounded to one decimal, e.g. -67.25 becomes -67.3, since
            // HALF_UP rounds the half away from zero.
            theValue = roundWhenApplicable(power.dBmValue());
        }
        else if (value instanceof Decibel) {
            double decibelValue = ((Decibel) value).toDecibelValue();
            theValue = roundWhenApplicable(decibelValue);
        }
        else if (value instanceof DataRate) {
            // Data rates pass through unrounded, as megabits per second.
            theValue = ((DataRate) value).toMegabitsPerSecond();
        }
        else if (value instanceof RoundTripTime) {
            RoundTripTime rtt = (RoundTripTime) value;
            if (rtt.isKnown()) {
                // Six characters wide with one decimal, e.g. 12.34 ms becomes "  12.3";
                // String.format uses the default locale for the decimal separator.
                theValue = String.format("%6.1f", rtt.getValueInMilliseconds());
            }
            else {
                theValue = "-";
            }
        }
        else if (value instanceof RelativePacketLoss) {
            // No decimals, with the formatter's half-up rounding, e.g. 12.5 becomes "13".
            theValue = String.format("%.0f", ((RelativePacketLoss) value).getValue().doubleValue());
        }
        else {
            // Any other type reaches the builder unchanged.
            theValue = value;
        }

        builder.setLiveValue(theValue, pass);
    }

    private Object roundWhenApplicable(double decibelValue) {
        // Infinite or NaN levels would have no meaningful digits, so they become the localized
        // not-applicable text instead of a number.
        if (Double.isInfinite(decibelValue) || Double.isNaN(decibelValue)) {
            return Messages.getString("RequirementCriterionResult.notApplicableString");
        }
        else {
            return round(decibelValue);
        }
    }

    private double round(double decibelValue) {
        // new BigDecimal(double) takes the exact binary value, so a double written as 2.15 is
        // stored just below it and rounds to 2.1, not 2.2.
        return new BigDecimal(decibelValue)
            .setScale(1, RoundingMode.HALF_UP)
            .doubleValue();
    }

    @Override
    public int hashCode() {
        // Uses the value alone, which agrees with equals, where equal results have equal values; a
        // null value throws NullPointerException here, in equals and in toString.
        return value.hashCode();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Requires the exact same runtime class, so a subclass instance never equals a base
        // instance.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }

        RequirementCriterionResult that = (RequirementCriterionResult) obj;

        return that.value.equals(value) && that.pass == pass;
    }

    @Override
    public String toString() {
        return "Expected: " + requirementCriterion.toString() + " Was: " + value.toString() + " " + pass;
    }
}
