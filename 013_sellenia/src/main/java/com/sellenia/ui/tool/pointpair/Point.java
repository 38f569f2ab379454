/*
 * An immutable point with value equality on its exact coordinates.
 */
package com.sellenia.ui.tool.pointpair;

/**
 * A point of a point pair in map view coordinates.
 */
public class Point {

    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Gives the same coordinates as the geometry library's point type, for code that works with
     * that type.
     */
    public com.sellenia.commons.geometry.Point<Double> geometryPointValue() {
        return com.sellenia.commons.geometry.Point.create(x, y);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Point)) {
            return false;
        }
        Point other = (Point) obj;
        // Exact double comparison: (1.0, 2.0) equals only a point with exactly those coordinates,
        // with no tolerance.
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        // Mixes both coordinates so that swapped coordinates usually hash differently.
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
