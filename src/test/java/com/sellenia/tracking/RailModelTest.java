/*
 * Checks that RailModel's ordering makes a TreeSet keep one of each rail, sorted by rail id, when
 * duplicates are given out of order.
 */
package com.sellenia.tracking;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Rails reached along several paths are collected once, in rail id order.
 */
public class RailModelTest {

    private static RailModel rail(long id) {
        // Only the id varies between rails here, so the ordering and duplicate detection are
        // tested on the id alone.
        return new RailModel((short) 0, id, 1.0, 0.1, 0.1, 1.0);
    }

    @Test
    public void sortedSetHoldsEachRailOnce() {
        RailModel a = rail(1);
        RailModel b = rail(2);
        RailModel c = rail(3);
        TreeSet<RailModel> set = new TreeSet<>(Arrays.asList(b, a, c, a, b));
        assertEquals(Arrays.asList(a, b, c), Arrays.asList(set.toArray()));
    }
}
