/*
 * An immutable multiplier with an on flag. getEffectiveMultiplier is where it takes effect, and it
 * ignores the multiplier while inactive.
 */
package com.sellenia.sitesurvey.model.capacity;

import java.util.Objects;

/**
 * The peak hour of a capacity requirement: when active, traffic is multiplied by the multiplier.
 */
public final class PeakHour {

    /** Multiplier 1, not active. */
    public static final PeakHour DEFAULT = new PeakHour(1.0, false);

    private final double multiplier;
    private final boolean active;

    public PeakHour(double multiplier, boolean active) {
        this.multiplier = multiplier;
        this.active = active;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public boolean isActive() {
        return active;
    }

    /** The multiplier when active, otherwise 1. */
    public double getEffectiveMultiplier() {
        // For example, multiplier 1.5 gives 1.5 when active and 1.0 when inactive.
        return active ? multiplier : 1.0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PeakHour)) {
            return false;
        }
        PeakHour that = (PeakHour) obj;
        // Double.compare counts NaN equal to NaN and 0.0 different from -0.0, in line with the
        // boxed Double used by Objects.hash.
        return Double.compare(multiplier, that.multiplier) == 0 && active == that.active;
    }

    @Override
    public int hashCode() {
        return Objects.hash(multiplier, active);
    }

    @Override
    public String toString() {
        // An inactive 2.0 prints PeakHour[2.0]; an active one prints PeakHour[2.0, active].
        return "PeakHour[" + multiplier + (active ? ", active" : "") + "]";
    }
}
