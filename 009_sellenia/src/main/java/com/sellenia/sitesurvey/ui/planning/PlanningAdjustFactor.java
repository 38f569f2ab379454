/*
 * Represents an access point distance adjustment as an integer position and converts it to a
 * multiplier with exp(position / 10). Instances are immutable: increase and decrease return new
 * objects one position apart. Equality and hashing use only the position.
 */
package com.sellenia.sitesurvey.ui.planning;

public class PlanningAdjustFactor {
    public final static double DEFAULT_ADJUSTMENT_VALUE = 1.0;
    public final static double PLANNING_ADJUST_FACTOR_STEP = 0.1;
    public final static double PLANNING_ADJUST_FACTOR_MIN_VALUE = 0.6;
    public final static double PLANNING_ADJUST_FACTOR_MAX_VALUE = 1.6;

    private final int adjustmentPositionValue;

    public static PlanningAdjustFactor getDefault() {
        return new PlanningAdjustFactor(0);
    }

    public PlanningAdjustFactor(final int adjustmentPositionValue) {
        this.adjustmentPositionValue = adjustmentPositionValue;
    }

    public int getAdjustmentPosition() {
        return adjustmentPositionValue;
    }

    public double getApDistanceAdjustmentValue() {
        // Each position adds 0.1 to the exponent, so position 0 gives 1.0, position 1 about 1.105
        // and position -1 about 0.905; dividing by 10.0 keeps the division in floating point.
        return Math.exp(adjustmentPositionValue / 10.0);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof PlanningAdjustFactor) {
            return ((PlanningAdjustFactor)obj).adjustmentPositionValue == adjustmentPositionValue;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return adjustmentPositionValue;
    }

    public PlanningAdjustFactor increase() {
        return new PlanningAdjustFactor(getAdjustmentPosition() + 1);
    }

    public PlanningAdjustFactor decrease() {
        return new PlanningAdjustFactor(getAdjustmentPosition() - 1);
    }

    public boolean isLessThanAllowed() {
        return getApDistanceAdjustmentValue() < PLANNING_ADJUST_FACTOR_MIN_VALUE;
    }

    public boolean isMoreThatAllowed() {
        return getApDistanceAdjustmentValue() > PLANNING_ADJUST_FACTOR_MAX_VALUE;
    }

    /**
     * With the 0.6 and 1.6 limits, positions -5 (about 0.607) through 4 (about 1.492) are
     * accepted, while -6 (about 0.549) and 5 (about 1.649) fall outside.
     */
    public boolean inAcceptedRange() {
        if (isLessThanAllowed()) {
            return false;
        }
        if (isMoreThatAllowed()) {
            return false;
        }
        return true;
    }

    public boolean isValueValid() {
        if (getApDistanceAdjustmentValue() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "[" + adjustmentPositionValue + ":" + getApDistanceAdjustmentValue() + "]";
    }
}
