/*
 * Checks a Curve built from weighted nodes, simplification of a GeneralCurve and interpolation
 * between its points.
 */
package com.sellenia.math.curve;

import static org.junit.Assert.assertEquals;

import com.sellenia.geometry.Point;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class CurveTest {

    private static GeneralCurve curve(double... xy) {
        LinkedList<Point> points = new LinkedList<>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new Point(xy[i], xy[i + 1]));
        }
        return new GeneralCurve(points);
    }

    private static void assertPoints(Curve curve, double... xy) {
        assertEquals(xy.length / 2, curve.size());
        for (int i = 0; i < curve.size(); i++) {
            assertEquals(xy[2 * i], curve.getNthX(i), 1e-9);
            assertEquals(xy[2 * i + 1], curve.getNthY(i), 1e-9);
        }
    }

    @Test
    public void nodesBecomeACumulativeCurveEndingAtOne() {
        Curve curve = Curve.fromNodes(new LinkedList<>(Arrays.asList(new Curve.Node(2, 3), new Curve.Node(1, 1))));
        // The nodes come out sorted by their first value. With weights 1 and 3 out of 4, the node
        // at 1 rises by 0.25 from 0.67 to 1.33, and the node at 2 rises by 0.75 from 1.67 to 2.33.
        assertPoints(curve, 0.67, 0, 1.33, 0.25, 1.67, 0.25, 2.33, 1);
    }

    @Test
    public void simplifyingKeepsTheCornersAndDropsPointsOnTheLine() {
        Curve simpler = curve(0, 0, 1, 1, 2, 2, 3, 1, 4, 0).simplify(0.01);
        // (1, 1) and (3, 1) lie on the straight lines between the kept points, so only the corner
        // (2, 2) and the two ends remain.
        assertPoints(simpler, 0, 0, 2, 2, 4, 0);
    }

    @Test
    public void valuesBetweenPointsAreInterpolated() {
        GeneralCurve curve = curve(0, 0, 2, 4, 4, 0);
        // Values are linear between neighbours: at 1, halfway from (0, 0) to (2, 4), the value is
        // 2; at 2.5, a quarter of the way from (2, 4) to (4, 0), it is 3.
        assertEquals(2.0, curve.getValue(1), 1e-9);
        assertEquals(3.0, curve.getValue(2.5), 1e-9);
    }
}
