/*
 * Represents one band of a heat-map scale: a half-open value interval, the paint used to draw it
 * and a unit format for labels. Either bound may be infinite, which the hasInfinite checks report.
 * Equality compares the paint and both bounds but not the unit format.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.sitesurvey.heatmap.unitformat.NullUnitFormat;
import com.sellenia.visualization.Range;

import java.awt.Paint;

public class Level {

    private final double lowBound;
    private final double upBound;
    private final Paint color;
    private final UnitFormat unitFormat;

    public static Level createUnknownRangeLevel(Paint paint) {
        // With both bounds at 0 the level contains no value, because 0 <= v and v < 0 never hold
        // together, and its length is 0.
        return new Level(0, 0, paint);
    }

    public static Level createLevel(Range range, Paint color) {
        return new Level(range.getLowerBound(), range.getUpperBound(), color);
    }

    public Level(double lowBound, double upBound, Paint paint) {
        this(lowBound, upBound, paint, new NullUnitFormat());
    }

    public Level(double lowBound, double upBound, Paint paint,
                 UnitFormat unitFormat) {

        this.lowBound = lowBound;
        this.upBound = upBound;
        color = paint;
        this.unitFormat = unitFormat;
    }

    public UnitFormat getUnitFormat() {
        return unitFormat;
    }

    public Paint getPaint() {
        return color;
    }

    public boolean isBelowLowerBound(double value) {
        return value < lowBound();
    }

    public boolean isAboveUpperBound(double value) {
        return value > upBound();
    }

    public boolean contains(double value) {
        // Half-open: a value equal to lowBound is inside and one equal to upBound is not, so for
        // [1, 2) the value 2 belongs to the next level; NaN is never contained.
        return lowBound() <= value && value < upBound();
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

    public double length() {
        return upBound() - lowBound();
    }

    @Override
    public int hashCode() {
        // Every level shares one constant hash, which stays consistent with equals because equal
        // levels always get equal hashes.
        return 3;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        Level that = (Level)obj;
        return that.color.equals(color) &&
               that.lowBound() == lowBound() &&
               that.upBound() == upBound;
    }

    @Override
    public String toString() {
        return String.format("Level<%s,%s>", lowBound, upBound);
    }
}
