/*
 * Checks how the bounds RangeImp includes decide matching, ordering and overlap of two ranges that
 * meet at -70.
 */
package com.sellenia.visualization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeImpTest {

    @Test
    public void halfClosedRangesMeetWithoutOverlapping() {
        // Two arguments include the lower bound only, so -70 belongs to high alone and the ranges
        // touch without sharing it.
        Range low = new RangeImp(-90, -70);
        Range high = new RangeImp(-70, -50);
        assertTrue(low.matches(-90));
        assertFalse(low.matches(-70));
        assertTrue(high.matches(-70));
        assertTrue(low.isBelow(high));
        assertFalse(low.overlaps(high));
        assertFalse(Range.UNDEFINED.matches(0));
    }

    @Test
    public void closedRangesSharingABoundOverlap() {
        // With both bounds included, -70 lies in both ranges, so neither range is below the other
        // and they overlap in either order.
        Range low = new RangeImp(-90, -70, true, true);
        Range high = new RangeImp(-70, -50, true, true);
        assertFalse(low.isBelow(high));
        assertTrue(low.overlaps(high));
        assertTrue(high.overlaps(low));
    }
}
