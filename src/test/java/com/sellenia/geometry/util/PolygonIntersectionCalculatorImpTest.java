/*
 * Checks the intersection calculator and the triangulator against concave base polygons. A
 * calculator first gets its base through init. Each candidate polygon is wrapped by
 * makeIdentifiable before calculateIntersection returns the pieces of it that lie inside the base.
 * The tests compare the summed area of those pieces with the expected overlap.
 */
package com.sellenia.geometry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;

import java.util.List;

import org.junit.Test;

public class PolygonIntersectionCalculatorImpTest {

    /**
     * Reads the arguments as x, y pairs; an odd trailing value is dropped by the integer division.
     */
    private static Polygon polygon(double... xy) {
        Point[] points = new Point[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(xy[2 * i], xy[2 * i + 1]);
        }
        return new Polygon(points);
    }

    private static double area(Polygon polygon) {
        List<Point> points = polygon.getPoints();
        double twice = 0;
        for (int i = 0; i < points.size(); i++) {
            Point a = points.get(i);
            // The modulo closes the ring by pairing the last point with the first.
            Point b = points.get((i + 1) % points.size());
            twice += a.getX() * b.getY() - b.getX() * a.getY();
        }
        return Math.abs(twice) / 2;
    }

    private static double totalArea(List<Polygon> polygons) {
        double sum = 0;
        for (Polygon each : polygons) {
            sum += area(each);
        }
        return sum;
    }

    /** An L-shaped (concave) base: the 4 x 4 square without its upper right 2 x 2 quarter. */
    private static PolygonIntersectionCalculatorImp calculatorOnLShape() {
        PolygonIntersectionCalculatorImp calculator = new PolygonIntersectionCalculatorImp();
        calculator.init(calculator.makeIdentifiable(polygon(0, 0, 4, 0, 4, 2, 2, 2, 2, 4, 0, 4)));
        return calculator;
    }

    @Test
    public void aSquareOverTheInnerCornerOfAConcavePolygonKeepsThePartInside() {
        PolygonIntersectionCalculatorImp calculator = calculatorOnLShape();
        List<Polygon> parts = calculator.calculateIntersection(
                calculator.makeIdentifiable(polygon(1, 1, 3, 1, 3, 3, 1, 3)));
        // The 2 x 2 square loses its 1 x 1 corner that lies in the notch.
        assertEquals(3.0, totalArea(parts), 1e-9);
    }

    @Test
    public void aConcavePolygonIsCutIntoTrianglesCoveringIt() {
        Polygon lShape = polygon(0, 0, 4, 0, 4, 2, 2, 2, 2, 4, 0, 4);
        List<Polygon> triangles = new TriangulatorImp().getTriangulation(lShape).getTriangleList();
        // A simple polygon with six corners splits into 6 - 2 = 4 triangles, and their areas add
        // up to the L-shape's 16 - 4 = 12.
        assertEquals(4, triangles.size());
        assertEquals(12.0, totalArea(triangles), 1e-9);
        for (Polygon triangle : triangles) {
            // Each triangle's centroid must lie inside the L-shape, so no triangle covers the
            // notch.
            assertTrue(lShape.includes(PolygonUtils.getTriangleMassPoint(triangle)));
        }
    }

    @Test
    public void aSquareOverAnIrregularConcavePolygonKeepsAllOfThePartInside() {
        PolygonIntersectionCalculatorImp calculator = new PolygonIntersectionCalculatorImp();
        calculator.init(calculator.makeIdentifiable(polygon(3, 7, 5, 11, 8, 9, 8, 2, 5, 3, 5, 1, 0, 2, 4, 8)));
        List<Polygon> parts = calculator.calculateIntersection(
                calculator.makeIdentifiable(polygon(4.5, 7.5, 7.5, 7.5, 7.5, 12.5, 4.5, 12.5)));
        // The base is irregular, so the overlap with the 3 x 5 square is the hand-computed 49/6
        // rather than the square's full 15.
        assertEquals(49.0 / 6, totalArea(parts), 1e-9);
    }

    @Test
    public void aPolygonInsideIsReturnedWhole() {
        PolygonIntersectionCalculatorImp calculator = calculatorOnLShape();
        List<Polygon> parts = calculator.calculateIntersection(
                calculator.makeIdentifiable(polygon(0.5, 0.5, 1.5, 0.5, 1.5, 1.5, 0.5, 1.5)));
        // The 1 x 1 square lies wholly in the lower left arm, so it comes back as a single piece
        // with its own area.
        assertEquals(1, parts.size());
        assertEquals(1.0, area(parts.get(0)), 1e-9);
    }

    @Test
    public void aPolygonInTheNotchGivesNothing() {
        PolygonIntersectionCalculatorImp calculator = calculatorOnLShape();
        List<Polygon> parts = calculator.calculateIntersection(
                calculator.makeIdentifiable(polygon(2.5, 2.5, 3.5, 2.5, 3.5, 3.5, 2.5, 3.5)));
        // The square lies wholly in the removed upper right quarter, so no part of it is inside
        // the base.
        assertTrue(parts.isEmpty());
    }
}
