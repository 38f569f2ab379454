package com.sellenia.ui.tool;

import com.sellenia.commons.geometry.Point;

/**
 * Turns a point about the anchor to the nearest direction that is a multiple of 15 degrees,
 * keeping its distance from the anchor, so drawn lines snap to those angles.
 */
public class FifteenDegreesPointFilter {

    private static final double STEP = Math.toRadians(15);

    private final Point<Double> anchor;

    public FifteenDegreesPointFilter(Point<Double> anchor) {
        this.anchor = anchor;
    }

    public Point<Double> apply(Point<Double> point) {
        double dx = point.getX() - anchor.getX();
        double dy = point.getY() - anchor.getY();
        double distance = Math.hypot(dx, dy);
        double angle = Math.round(Math.atan2(dy, dx) / STEP) * STEP;
        return Point.create(anchor.getX() + distance * Math.cos(angle), anchor.getY() + distance * Math.sin(angle));
    }
}
