package com.sellenia.sitesurvey.model.rails.openspace;

import com.sellenia.commons.geometry.Point;

/**
 * Where a rail segment crosses the border of an open space.
 */
public class RailSegmentIntersection {

    private final Point<Double> point;

    public RailSegmentIntersection(Point<Double> point) {
        this.point = point;
    }

    public Point<Double> getPoint() {
        return point;
    }
}
