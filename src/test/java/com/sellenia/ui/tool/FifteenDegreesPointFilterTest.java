/*
 * Checks that FifteenDegreesPointFilter turns a point around the centre (10, 10) to the nearest
 * multiple of 15 degrees while keeping the point's distance from that centre.
 */
package com.sellenia.ui.tool;

import static org.junit.Assert.assertEquals;

import com.sellenia.commons.geometry.Point;

import org.junit.Test;

public class FifteenDegreesPointFilterTest {

    @Test
    public void pointIsTurnedToTheNearestFifteenDegreesKeepingItsDistance() {
        FifteenDegreesPointFilter filter = new FifteenDegreesPointFilter(Point.create(10, 10));
        // 40 degrees is nearer 45 than 30, so the point moves to 45 degrees on the same radius of
        // 10.
        Point<Double> snapped = filter.apply(Point.create(10 + 10 * Math.cos(Math.toRadians(40)), 10 + 10 * Math.sin(Math.toRadians(40))));
        assertEquals(10 + 10 * Math.cos(Math.toRadians(45)), snapped.getX(), 1e-9);
        assertEquals(10 + 10 * Math.sin(Math.toRadians(45)), snapped.getY(), 1e-9);
        // (20, 10.5) is about 2.9 degrees above the horizontal, so it snaps to 0 degrees at the
        // distance hypot(10, 0.5).
        Point<Double> horizontal = filter.apply(Point.create(20, 10.5));
        assertEquals(10 + Math.hypot(10, 0.5), horizontal.getX(), 1e-9);
        assertEquals(10, horizontal.getY(), 1e-9);
    }
}
