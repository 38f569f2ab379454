/*
 * Immutable circle given by its centre and radius. The constructor accepts any radius, negative or
 * NaN included, without checks.
 */
package com.sellenia.geometry;

/**
 * Circle centred at (x, y).
 */
public class Circle {

    private final double x;
    private final double y;
    private final double radius;

    public Circle(double x, double y, double radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getRadius() {
        return radius;
    }
}
