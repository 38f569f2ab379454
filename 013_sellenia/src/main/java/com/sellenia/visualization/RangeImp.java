/*
 * Holds an immutable numeric interval whose two bounds can each be open or closed, and tests
 * values and other ranges against it. overlaps is built from two one-way "below" tests, one for
 * each direction. The two-argument constructor makes the half-open interval [lower, upper).
 */
package com.sellenia.visualization;

/**
 * A range of two bounds; without flags the lower bound is inclusive and the upper is not.
 */
public class RangeImp implements Range {

    private final double lowerBound;
    private final double upperBound;
    private final boolean lowerBoundInclusive;
    private final boolean upperBoundInclusive;

    public RangeImp(double lowerBound, double upperBound) {
        // A new RangeImp(0, 10) matches 0 and 9.99 but not 10.
        this(lowerBound, upperBound, true, false);
    }

    public RangeImp(double lowerBound, double upperBound, boolean lowerBoundInclusive, boolean upperBoundInclusive) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.lowerBoundInclusive = lowerBoundInclusive;
        this.upperBoundInclusive = upperBoundInclusive;
    }

    @Override
    public double getLowerBound() {
        return lowerBound;
    }

    @Override
    public double getUpperBound() {
        return upperBound;
    }

    @Override
    public double getCenter() {
        // Halving each bound before adding keeps two very large doubles from overflowing their
        // sum: [-10, 20) gives -5 + 10 = 5.
        return lowerBound / 2 + upperBound / 2;
    }

    @Override
    public boolean isLowerBoundInclusive() {
        return lowerBoundInclusive;
    }

    @Override
    public boolean isUpperBoundInclusive() {
        return upperBoundInclusive;
    }

    @Override
    public boolean matches(double value) {
        // Comparisons with NaN are false, so a range with NaN bounds, such as Range.UNDEFINED,
        // matches no value.
        boolean aboveLower = lowerBoundInclusive ? value >= lowerBound : value > lowerBound;
        boolean belowUpper = upperBoundInclusive ? value <= upperBound : value < upperBound;
        return aboveLower && belowUpper;
    }

    @Override
    public boolean isBelow(Range other) {
        if (upperBound < other.getLowerBound()) {
            return true;
        }
        // Touching bounds count as below unless both are inclusive: [0, 10) is below [10, 20), but
        // [0, 10] is not below [10, 20] because they share 10.
        return upperBound == other.getLowerBound() && !(upperBoundInclusive && other.isLowerBoundInclusive());
    }

    @Override
    public boolean overlaps(Range other) {
        // Two ranges overlap exactly when neither lies wholly below the other; belowOf runs the
        // same test with the arguments swapped, through the Range interface.
        return !isBelow(other) && !belowOf(other, this);
    }

    private static boolean belowOf(Range first, Range second) {
        if (first.getUpperBound() < second.getLowerBound()) {
            return true;
        }
        return first.getUpperBound() == second.getLowerBound()
                && !(first.isUpperBoundInclusive() && second.isLowerBoundInclusive());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RangeImp)) {
            return false;
        }
        RangeImp that = (RangeImp) obj;
        // Double.compare makes NaN equal to NaN, so a new RangeImp(NaN, NaN) equals
        // Range.UNDEFINED, while 0.0 and -0.0 count as different.
        return Double.compare(lowerBound, that.lowerBound) == 0 && Double.compare(upperBound, that.upperBound) == 0
                && lowerBoundInclusive == that.lowerBoundInclusive && upperBoundInclusive == that.upperBoundInclusive;
    }

    @Override
    public int hashCode() {
        // Leaving the inclusive flags out still agrees with equals; ranges that differ only in
        // those flags share a hash but are told apart by equals.
        return Double.hashCode(lowerBound) * 31 + Double.hashCode(upperBound);
    }

    @Override
    public String toString() {
        return (lowerBoundInclusive ? "[" : "(") + lowerBound + ", " + upperBound + (upperBoundInclusive ? "]" : ")");
    }
}
