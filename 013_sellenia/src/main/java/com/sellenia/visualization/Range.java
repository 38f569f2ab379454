package com.sellenia.visualization;

/**
 * A range of values between two bounds, each of which may be inclusive or not.
 */
public interface Range {

    /**
     * The range of values that fall in no class (no bounds, matches nothing).
     */
    Range UNDEFINED = new RangeImp(Double.NaN, Double.NaN);

    double getLowerBound();

    double getUpperBound();

    double getCenter();

    boolean isLowerBoundInclusive();

    boolean isUpperBoundInclusive();

    /**
     * True when some value lies in both ranges.
     */
    boolean overlaps(Range other);

    /**
     * True when every value of this range lies below every value of the other.
     */
    boolean isBelow(Range other);

    boolean matches(double value);
}
