/*
 * A pixel point whose coordinates change in place through set, copy, add and multiply, so a Point
 * shared between objects changes for all of them. Equality compares the coordinates and requires
 * exactly the same class.
 */
package com.sellenia.modelservice;

/**
 * A point of a map in pixels (a mutable value).
 */
public class Point {

    private double x;
    private double y;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The copy constructor relies on copy, which reads the other point's fields, so a null
     * argument throws a NullPointerException.
     */
    public Point(Point point) {
        copy(point);
    }

    public Point(com.sellenia.commons.geometry.Point<Double> point) {
        this(point.getX(), point.getY());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Overwrites this point with the other one's coordinates.
     */
    public void copy(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    /**
     * Moves this point by the other one.
     */
    public void add(Point point) {
        this.x += point.x;
        this.y += point.y;
    }

    public void multiply(double factor) {
        this.x *= factor;
        this.y *= factor;
    }

    public double distance(Point other) {
        return Math.hypot(x - other.x, y - other.y);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Point that = (Point) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with the Double.hashCode values used in hashCode.
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
