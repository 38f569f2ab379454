/*
 * Represents one colored interval of a heat map scale: its two bounds, and whether each is
 * inclusive, decide which values fall inside, below or above it. Beside the bounds it carries a
 * mutable color, a flag for being grayed out against a requirement, the requirement limit value,
 * and a map from area id to requirement display name. The last three are set after construction.
 * Only the bounds, their inclusiveness and the gray-out flag take part in equals and hashCode, so
 * recoloring a level never changes its identity in hashed collections.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.visualization.Range;

import java.awt.Color;
import java.util.Map;
import java.util.UUID;

public class Level {
    private final double lowBound;
    private final double upBound;
    private final boolean lowBoundInclusive;
    private final boolean upBoundInclusive;
    private Color color;
    private final boolean bGrayedOutLevel; // should the level be grayed out as it is outside requirement limits?
    /**
     * Stays NaN until setRequirementLimit is called.
     */
    private double limit = Double.NaN;
    private Map<UUID, String> idToName;

    public static Level createUnknownRangeLevel(Color color) {
        // The interval [0, 0[ contains no value, because 0 <= v and v < 0 cannot both hold.
        return new Level(0, 0, true, false, color, false);
    }

    public static Level createLevel(Range range, boolean bGrayedOutLevel, Color color) {
        return new Level(range.getLowerBound(), range.getUpperBound(), range.isLowerBoundInclusive(), range.isUpperBoundInclusive(), color, bGrayedOutLevel);
    }

    /**
     * Create half-open level for tests.
     */
    public static Level createLevelForTest(double lowBound, double upBound, Color color) {
        return new Level(lowBound, upBound, true, false, color, false);
    }

    public static Level createLevelForTest(double lowBound, double upBound, boolean isLowBoundInclusive, boolean isUpBoundInclusive, Color color) {
        return new Level(lowBound, upBound, isLowBoundInclusive, isUpBoundInclusive, color, false);
    }

    private Level(double lowBound, double upBound, boolean isLowBoundInclusive, boolean isUpBoundInclusive, Color color, boolean bGrayedOutLevel) {
        this.lowBound = lowBound;
        this.upBound = upBound;
        this.lowBoundInclusive = isLowBoundInclusive;
        this.upBoundInclusive = isUpBoundInclusive;
        this.color = color;
        this.bGrayedOutLevel = bGrayedOutLevel;
    }

    public boolean isLevelGrayedOut() {
        return bGrayedOutLevel;
    }

    public Color getPaint() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isBelowLowerBound(double value) {
        // Below means outside on the low side. With low bound 5 exclusive, value 5 counts as
        // below; with it inclusive, 5 does not.
        return value < lowBound() || (!lowBoundInclusive && value == lowBound());
    }

    public boolean isAboveUpperBound(double value) {
        // Mirrors isBelowLowerBound: with an exclusive upper bound of 10, value 10 counts as
        // above.
        return value > upBound() || (!upBoundInclusive && value == upBound());
    }

    public boolean contains(double value) {
        // Example with [1, 2[: 1 and 1.5 are contained, but 2 is not, because the upper bound is
        // exclusive.
        return ((lowBoundInclusive) ? lowBound() <= value : lowBound() < value)
            && ((upBoundInclusive) ? value <= upBound() : value < upBound());
    }

    public boolean hasInfiniteUpBound() {
        return Double.isInfinite(upBound());
    }

    public boolean hasInfiniteLowBound() {
        return Double.isInfinite(lowBound());
    }

    public double lowBound() {
        return lowBound;
    }

    public double upBound() {
        return upBound;
    }

    public boolean isLowBoundInclusive() {
        return lowBoundInclusive;
    }

    public boolean isUpBoundInclusive() {
        return upBoundInclusive;
    }

    public double length() {
        // Not finite when either bound is infinite, so size computations check hasInfiniteUpBound
        // and hasInfiniteLowBound before using it.
        return upBound() - lowBound();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Boolean fields use the 1231/1237 constants of Boolean.hashCode. Doubles are hashed
        // through their bit pattern, so the hash agrees with the bitwise comparison in equals.
        result = prime * result + (bGrayedOutLevel ? 1231 : 1237);
        long temp;
        temp = Double.doubleToLongBits(lowBound);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (lowBoundInclusive ? 1231 : 1237);
        temp = Double.doubleToLongBits(upBound);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (upBoundInclusive ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Level other = (Level)obj;
        if (bGrayedOutLevel != other.bGrayedOutLevel)
            return false;
        // Comparing bit patterns makes NaN equal to NaN and tells 0.0 apart from -0.0, unlike ==.
        if (Double.doubleToLongBits(lowBound) != Double.doubleToLongBits(other.lowBound))
            return false;
        if (lowBoundInclusive != other.lowBoundInclusive)
            return false;
        if (Double.doubleToLongBits(upBound) != Double.doubleToLongBits(other.upBound))
            return false;
        if (upBoundInclusive != other.upBoundInclusive)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Exclusive ends print as outward brackets: [1, 2[ prints as Level[1.000000,2.000000[.
        return String.format("Level%s%f,%f%s", (lowBoundInclusive) ? "[" : "]", lowBound, upBound, (upBoundInclusive) ? "]" : "[");
    }

    public void setRequirementLimit(double limit) {
        this.limit = limit;
    }

    public double getRequirementLimit() {
        return this.limit;
    }

    public String getRequirementDisplayName(UUID areaId) {
        if (this.idToName != null) {
            // Returns null both when no map was set and when the map has no entry for the id.
            return this.idToName.get(areaId);
        }
        return null;
    }

    public void setRequirementDisplayNames(Map<UUID, String> idToName) {
        this.idToName = idToName;
    }

}
