/*
 * Models a straight segment between two rail points, with equality and hashing based on its
 * ordered end points. All geometry goes through a LineSegment built from the end points' current
 * coordinates at each call, so moving a RailPoint moves the segment. A segment whose ends lie on
 * different maps is "between maps": guarded methods return null or false for it, while
 * asLineSegment and the methods that call it unguarded throw IllegalStateException. A crossing
 * that falls exactly on an end point is never treated as an intersection.
 */
package com.sellenia.sitesurvey.model.rails.segment;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Rectangle;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.physics.Length;

/**
 * Immutable class representing a line segment on the rail network
 */
public class RailSegment {

    /**
     * The references are final, but the points' positions can still change.
     */
    private final RailPoint rp1;
    private final RailPoint rp2;

    public RailSegment(RailPoint rp1, RailPoint rp2) {
        if (rp1 == null || rp2 == null) {
            throw new IllegalArgumentException("rp1: null || rp2: null");
        }
        this.rp1 = rp1;
        this.rp2 = rp2;
    }

    public RailPoint getP1() {
        return rp1;
    }

    public RailPoint getP2() {
        return rp2;
    }

    public Point<Double> intersection(RailSegment railSegment) {
        // Only this segment's maps are checked; the other's asLineSegment throws if it spans maps,
        // and the two segments' maps are not compared here.
        if (isBetweenMaps()) {
            return null;
        }
        return intersection(railSegment.asLineSegment());
    }

    public Point<Double> intersection(LineSegment other) {
        final Point<Double> intersection = asLineSegment().intersection(other);
        // End-point hits are discarded. Example: (0,0)-(2,0) and (2,0)-(2,2) meet at (2,0), which
        // is an end point, so the result is null.
        if (isOnEitherEndPoint(intersection, other, asLineSegment())) {
            return null;
        } else {
            return intersection;
        }
    }

    public boolean intersectionExists(RailSegment other) {
        // The map checks come first so that asLineSegment is never reached for a segment that
        // would make it throw.
        if (isBetweenMaps() || other.isBetweenMaps()) {
            return false;
        }

        if (!other.isOnSameMap(this)) {
            return false;
        }

        final Point<Double> intersection = intersection(other.asLineSegment());
        return intersection != null;
    }

    private boolean isOnEitherEndPoint(final Point<Double> intersection, LineSegment s1, LineSegment s2 ) {
        if (intersection == null) {
            return false;
        }
        return intersection.equals(s1.getP1()) || intersection.equals(s1.getP2())
                || intersection.equals(s2.getP1()) || intersection.equals(s2.getP2());
    }

    public boolean isRailPointStrictlyBetweenSegmentEndPoints(RailPoint point) {
        final Position position = point.getPosition();
        // End points are excluded by position equality, so a distinct rail point at the same
        // coordinates as an end does not count as between them.
        if (rp1.getPosition().equals(position) || rp2.getPosition().equals(position)) {
            return false;
        }
        if (!position.hasSameMap(getP1().getPosition())
                || !position.hasSameMap(getP2().getPosition())) {
            return false;
        }

        return asLineSegment().isPointOnLine(position.getPoint());

    }

    public LineSegment asLineSegment() {
        if (isBetweenMaps()) {
            throw new IllegalStateException("can not create line segment between maps");
        }
        return new LineSegment(rp1.getPosition().getPoint(), rp2.getPosition().getPoint());
    }

    public boolean isBetweenMaps() {
        return !rp1.getPosition().hasSameMap(rp2.getPosition());
    }

    public boolean connectsTo(RailPoint railPoint) {
        return rp1.equals(railPoint) || rp2.equals(railPoint);
    }
    
    public boolean connects(RailPoint rp1, RailPoint rp2) {
        // The parameters shadow the fields. railPointsEqual compares the fields to its arguments
        // in the order given, so calling it twice covers both orientations.
        boolean testForward = railPointsEqual(rp1, rp2);
        boolean testReverse = railPointsEqual(rp2, rp1);
        return testForward || testReverse;
    }

    private boolean railPointsEqual(RailPoint rp1, RailPoint rp2) {
        return this.rp1.equals(rp1) && this.rp2.equals(rp2);
        
    }

    public boolean isCloserToPositionThanOther(Position position, RailSegment other) {
        // Returns true only when the position projects within this segment and is strictly nearer
        // to it than to other. A tie returns false, and an other that spans maps makes
        // distanceFrom throw.
        if (!hasShorterDistanceToLineSegmentThanEndPoints(position)) {
            return false;
        }
        if (distanceFrom(position) < other.distanceFrom(position)) {
            return true;
        }
        return false;
    }

    public boolean hasShorterDistanceToLineSegmentThanEndPoints(final Position position) {
        if (isBetweenMaps()) {
            return false;
        }
        if (!position.hasSameMap(rp1.getPosition())) {
            return false;
        }
        // A zero-length segment never qualifies, which also keeps the projection below from
        // running on a degenerate line.
        if (asLineSegment().length() == 0) {
            return false;
        }
        return positionFallsBetweenRailPoints(position);
    }

    public boolean positionFallsBetweenRailPoints(final Position position) {
        if (isBetweenMaps()) {
            return false;
        }
        if (!position.hasSameMap(rp1.getPosition())) {
            return false;
        }
        if (asLineSegment().length() == 0) {
            return false;
        }
        // The factor runs from 0 at P1 to 1 at P2. Example: for (0,0)-(10,0), position (4,3) gives
        // 0.4, which is accepted; (12,1) gives 1.2, which is rejected.
        final double factor = asLineSegment().projectionFactor(position.getPoint());
        if (factor >= 0 && factor <= 1) {
            return true;
        }
        return false;
    }

    public double distanceFrom(Position position) {
        // Throws for a segment between maps, and the position's map is not checked.
        return asLineSegment().distanceFrom(position.getPoint());
    }

    public boolean hasZeroLength() {
        // Positions are compared, so two distinct rail points at the same spot still make a
        // zero-length segment.
        return getP1().getPosition().equals(getP2().getPosition());
    }

    public boolean isOnSameMap(RailSegment segment) {
        if (isBetweenMaps()) {
            return false;
        }
        if (segment.isBetweenMaps()) {
            return false;
        }
        // Comparing only the P1 maps is enough because each segment is known here not to span
        // maps.
        if (rp1.getPosition().hasSameMap(segment.getP1().getPosition())) {
            return true;
        }
        return false;
    }

    public boolean isOnSameMapWith(Position... positions) {
        // Every position's map must include both end points; with no arguments the result is true.
        for (Position position : positions) {
            if (!isOnMap(position.getMap())) {
                return false;
            }
        }
        return true;
    }

    public boolean isOnMap(Map map) {
        return map.includes(rp1.getPosition()) && map.includes(rp2.getPosition());
    }

    public boolean covers(RailSegment that) {
        // Both of that segment's ends must lie strictly inside this one, not on its end points.
        return isRailPointStrictlyBetweenSegmentEndPoints(that.getP1())
                && isRailPointStrictlyBetweenSegmentEndPoints(that.getP2());
    }

    public boolean isFirstPointOnRailSegment(RailSegment segment) {
        // True only when exactly the first end lies strictly inside segment, the second does not.
        return segment.isRailPointStrictlyBetweenSegmentEndPoints(getP1())
                && !segment.isRailPointStrictlyBetweenSegmentEndPoints(getP2());
    }

    public boolean isSecondPointOnRailSegment(RailSegment segment) {
        return !segment.isRailPointStrictlyBetweenSegmentEndPoints(getP1())
                && segment.isRailPointStrictlyBetweenSegmentEndPoints(getP2());
    }

    public Rectangle<Double> getBounds() {
        // The corners come from the end coordinates without any map check.
        return Rectangle.createFromDiagonal(rp1.getPosition().getPoint(),
                rp2.getPosition().getPoint());
    }

    public Length length() {
        return rp1.getPosition().distanceTo(rp2.getPosition());
    }

    public Position projectedPosition(Position position) {
        // The projected point is placed on the given position's map; the call throws when this
        // segment spans maps.
        return position.createPositionOnSameMap(asLineSegment().project(position.getPoint()));
    }

    public boolean touchesMap(Map map) {
        // Unlike isOnMap, one end on the map is enough.
        return rp1.isOnMap(map) || rp2.isOnMap(map);
    }

    public RailSegment copy(java.util.Map<RailPoint, RailPoint> railPoints) {
        // The mapping translates old rail points to their copies; a missing key yields null, which
        // the constructor rejects with IllegalArgumentException.
        return new RailSegment(railPoints.get(getP1()), railPoints.get(getP2()));
    }

    @Override
    public String toString() {
        return "RailSegment<" + rp1 + " - " + rp2 + ">";
    }

    @Override
    public int hashCode() {
        // XOR ignores order, so a segment and its reverse hash alike while staying unequal, and a
        // segment whose ends are the same point hashes to 0.
        return rp1.hashCode() ^ rp2.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals a RailSegment.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        final RailSegment that = (RailSegment) obj;
        // Orientation matters: A to B does not equal B to A. Use connects for a test that ignores
        // direction.
        return that.rp1.equals(this.rp1) && that.rp2.equals(this.rp2);
    }
}
