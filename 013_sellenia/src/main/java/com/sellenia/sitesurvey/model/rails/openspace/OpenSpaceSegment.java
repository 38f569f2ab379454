/*
 * Wraps one AreaSegment of an open space. It gives the geometry as a LineSegment and turns points
 * back into Positions on the open space's map. connectsTo ties it to OpenSpacePoint by the
 * identity of the area points.
 */
package com.sellenia.sitesurvey.model.rails.openspace;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.Objects;

/**
 * A border segment of an open space.
 */
public class OpenSpaceSegment {

    private final OpenSpace openSpace;
    private final AreaSegment areaSegment;

    public OpenSpaceSegment(OpenSpace openSpace, AreaSegment areaSegment) {
        this.openSpace = openSpace;
        this.areaSegment = areaSegment;
    }

    public OpenSpace getOpenSpace() {
        return openSpace;
    }

    public boolean belongsTo(OpenSpace space) {
        return openSpace.equals(space);
    }

    public boolean hasMap(Map map) {
        return openSpace.hasMap(map);
    }

    public LineSegment asLineSegment() {
        return areaSegment.toLineSegment();
    }

    /** True when the point is one of this segment's two end points. */
    public boolean connectsTo(OpenSpacePoint point) {
        // The end points are compared by identity, the same rule OpenSpacePoint uses for its own
        // equality.
        return point.getOpenSpace().equals(openSpace)
                && (areaSegment.getP1() == point.getAreaPoint() || areaSegment.getP2() == point.getAreaPoint());
    }

    /** The position on this segment nearest to the point. */
    public Position projectedPosition(Point<Double> point) {
        // The projected point from the line segment is placed as a Position on the open space's
        // map.
        return openSpace.getMap().createPosition(asLineSegment().project(point));
    }

    /** The position at the fraction of the length from P1 (0) to P2 (1). */
    public Position positionFromRelativePosition(double relativePosition) {
        LineSegment line = asLineSegment();
        Point<Double> p1 = line.getP1();
        Point<Double> p2 = line.getP2();
        // Linear interpolation: from P1 (0,0) to P2 (10,4) with 0.25, x = 0 + 0.25 × 10 = 2.5 and
        // y = 0 + 0.25 × 4 = 1. Values outside 0 to 1 are not clamped and give points on the line
        // beyond the ends.
        return openSpace.getMap().createPosition(new Point<Double>(p1.getX() + relativePosition * (p2.getX() - p1.getX()),
                p1.getY() + relativePosition * (p2.getY() - p1.getY())));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OpenSpaceSegment)) {
            return false;
        }
        OpenSpaceSegment that = (OpenSpaceSegment) obj;
        // Unlike connectsTo, equality compares the area segment with equals rather than by
        // identity.
        return that.openSpace.equals(openSpace) && that.areaSegment.equals(areaSegment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(openSpace, areaSegment);
    }
}
