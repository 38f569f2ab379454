/*
 * Checks the multipolygon and edge types of the 2D geometry package. It covers building a
 * multipolygon from an AWT Area or from rings, the area when holes are present, polygon
 * subtraction and overlap, and edge intersection and distance.
 */
package com.sellenia.geometry2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D.Double;
import java.util.Arrays;

import org.junit.Test;

public class MultiPolygon2DTest {

    private static Area square(double x, double y, double size) {
        // Double here is Rectangle2D.Double, through the import, and takes x, y, width and height.
        return new Area(new Double(x, y, size, size));
    }

    private static LinearRing2D squareRing(double min, double size) {
        return new LinearRing2D(Arrays.asList(new Point2D(min, min), new Point2D(min + size, min),
                new Point2D(min + size, min + size), new Point2D(min, min + size)));
    }

    @Test
    public void aHoleIsSubtractedFromTheArea() {
        Area area = square(0, 0, 10);
        area.subtract(square(2, 2, 3));
        area.add(square(20, 0, 2));
        MultiPolygon2D polygon = MultiPolygon2D.createFromAwtArea(area);
        // There are three rings: the outer square, the 3 x 3 hole and the separate 2 x 2 square,
        // giving an area of 100 - 9 + 4 = 95.
        assertEquals(3, polygon.getRings().size());
        assertEquals(100 - 9 + 4, polygon.getArea(), 1e-9);
    }

    @Test
    public void nestedRingsAreSolidAndHoleInTurnWhateverTheirOrder() {
        // Squares 10, 8, 6 and 4 wide around one centre, listed as 8, 10, 6, 4.
        MultiPolygon2D polygon = MultiPolygon2D.create(Arrays.asList(
                squareRing(1, 8), squareRing(0, 10), squareRing(2, 6), squareRing(3, 4)));
        // Whether a ring is solid or a hole follows its nesting depth, not its list position: 100
        // - 64 + 36 - 16 = 56.
        assertEquals(100 - 64 + 36 - 16, polygon.getArea(), 1e-9);
    }

    @Test
    public void subtractingAPolygonLeavesTheRest() {
        Polygon2D big = new Rectangle2D(0, 0, 4, 4).toPolygon();
        Polygon2D half = new Rectangle2D(2, 0, 2, 4).toPolygon();
        assertTrue(big.overlaps(half));
        // Taking the right 2 x 4 half from the 4 x 4 square leaves 16 - 8 = 8.
        assertEquals(8, big.subtract(half).getArea(), 1e-9);
        assertFalse(half.overlaps(new Rectangle2D(5, 5, 1, 1).toPolygon()));
    }

    @Test
    public void edgesMeetWhereTheyCross() {
        Edge2D a = new Edge2D(0, 0, 2, 2);
        assertEquals(new Point2D(1, 1), a.intersection(new Edge2D(0, 2, 2, 0)));
        assertEquals(null, a.intersection(new Edge2D(3, 0, 3, 5)));
        // The nearest pair is the endpoint (2, 0) and the point (1, 1) on the diagonal, so the
        // distance is the square root of 2.
        assertEquals(Math.sqrt(2), a.getMinimumDistance(new Edge2D(2, 0, 3, -1)), 1e-9);
    }
}
