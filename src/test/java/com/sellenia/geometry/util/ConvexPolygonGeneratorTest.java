/*
 * Checks that joining triangles into maximal convex polygons keeps the covered area. Two triangles
 * that share the diagonal of the unit square join into one polygon of area 1. The convex pieces of
 * a concave U-shaped polygon add up to its area. Both tests measure the pieces with the local
 * shoelace helper.
 */
package com.sellenia.geometry.util;

import static org.junit.Assert.assertEquals;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;

import java.util.List;

import org.junit.Test;

public class ConvexPolygonGeneratorTest {

    @Test
    public void twoTrianglesOfASquareBecomeOneSquare() {
        Triangulation triangulation = new Triangulation();
        triangulation.addTriangle(new Polygon(new Point[] { new Point(0, 0), new Point(1, 0), new Point(1, 1) }));
        triangulation.addTriangle(new Polygon(new Point[] { new Point(0, 0), new Point(1, 1), new Point(0, 1) }));
        List<Polygon> polygons = new ConvexPolygonGenerator().createMaximalConvexPolygons(triangulation);
        assertEquals(1, polygons.size());
        assertEquals(1.0, area(polygons.get(0)), 1e-9);
    }

    @Test
    public void convexPolygonsOfAUShapeCoverOnlyTheShape() {
        Polygon u = new Polygon(new Point[] { new Point(0, 0), new Point(1, 0), new Point(1, 2), new Point(3, 2),
                new Point(3, 0), new Point(4, 0), new Point(4, 3), new Point(0, 3) });
        double total = 0;
        for (Polygon each : new ConvexPolygonGenerator().createMaximalConvexPolygons(u)) {
            total += area(each);
        }
        // The U is the 4 x 3 rectangle less the 2 x 2 gap between its arms, so its area is 12 - 4
        // = 8.
        assertEquals(8.0, total, 1e-9);
    }

    private static double area(Polygon polygon) {
        List<Point> points = polygon.getPoints();
        double twice = 0;
        // Sums the cross products of consecutive points only, with no wrap from the last point
        // back to the first, so the result is the shoelace area when the list ends with a copy of
        // its first point.
        for (int i = 0; i + 1 < points.size(); i++) {
            twice += points.get(i).getX() * points.get(i + 1).getY() - points.get(i + 1).getX() * points.get(i).getY();
        }
        return Math.abs(twice) / 2;
    }
}
