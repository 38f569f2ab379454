/*
 * Tests RangeFactory's closed and half-closed builders, checking each range's lower and upper
 * bound exactly.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.visualization.Range;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The legend ranges of a heatmap: consecutive limits from a base in equal steps, the last range
 * open towards the step's direction where the legend says so.
 */
public class RangeFactoryTest {

    /**
     * A tolerance of zero works because every bound here is a base plus whole steps, and these
     * sums are exact in double.
     */
    private static void assertRange(double lower, double upper, Range range) {
        assertEquals(lower, range.getLowerBound(), 0.0);
        assertEquals(upper, range.getUpperBound(), 0.0);
    }

    @Test
    public void closedRangesFollowEachOtherFromTheBase() {
        // Three ranges of width 5 starting at -10 give -10..-5, -5..0 and 0..5.
        Range[] ranges = new RangeFactory().createClosedRange(3, 5, -10);

        assertEquals(3, ranges.length);
        assertRange(-10, -5, ranges[0]);
        assertRange(-5, 0, ranges[1]);
        assertRange(0, 5, ranges[2]);
    }

    @Test
    public void halfClosedRangesLeaveTheLastRangeOpen() {
        // Without a base the ranges start at 0: with step 1 they are 0..1, 1..2 and then 2..+∞ for
        // the open last one.
        Range[] fromZero = new RangeFactory().createHalfClosedRange(3, 1.0);
        assertEquals(3, fromZero.length);
        assertRange(0, 1, fromZero[0]);
        assertRange(2, Double.POSITIVE_INFINITY, fromZero[2]);

        // Two ranges from base 1 with step 1: 1..2, then 2..+∞.
        Range[] fromBase = new RangeFactory().createHalfClosedRangesWithBase(2, 1.0, 1);
        assertRange(1, 2, fromBase[0]);
        assertRange(2, Double.POSITIVE_INFINITY, fromBase[1]);

        // A negative step makes the ranges fall: 0..-10, then -10..-∞. The bounds follow the
        // step's direction, so a lower bound can be greater than its upper bound.
        Range[] falling = new RangeFactory().createHalfClosedRange(2, -10);
        assertRange(0, -10, falling[0]);
        assertRange(-10, Double.NEGATIVE_INFINITY, falling[1]);
    }
}
