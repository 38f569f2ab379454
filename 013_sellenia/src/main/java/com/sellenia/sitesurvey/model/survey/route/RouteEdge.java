/*
 * Models one edge of a route between two route points whose timestamps must differ, so its time
 * span is never zero. positionAt interpolates a position linearly by time, and
 * positionAtSnapToEdge clamps times outside the edge to its ends. timeByPosition goes the other
 * way, turning a position into a time by projecting it onto the edge's line segment. Edges that
 * cross maps have no interpolated position.
 */
package com.sellenia.sitesurvey.model.survey.route;

import com.domainlanguage.base.Ratio;
import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

/**
 * Represents an edge of {@link Route}.
 */
public class RouteEdge {

    private final RoutePoint begin;
    private final RoutePoint end;

    public RouteEdge(RoutePoint begin, RoutePoint end) {
        if (begin == null) {
            throw new IllegalArgumentException("begin null");
        }
        if (end == null) {
            throw new IllegalArgumentException("end null");
        }
        // The open interval between equal timestamps is empty, so such edges are rejected; this
        // keeps the durations that positionAt and timeByPosition divide by or scale from being
        // zero.
        if (TimeInterval.open(begin.getTimestamp(), end.getTimestamp()).isEmpty()) {
            throw new IllegalArgumentException("begin and end have the same timestamp");
        }

        this.begin = begin;
        this.end = end;
    }

    public RoutePoint getBegin() {
        return begin;
    }

    public RoutePoint getEnd() {
        return end;
    }

    public Position startPosition() {
        return begin.getPosition();
    }

    public Position endPosition() {
        return end.getPosition();
    }

    public TimePoint startTime() {
        return begin.getTimestamp();
    }

    public TimePoint endTime() {
        return end.getTimestamp();
    }

    /**
     * Checks if this edge represents a position at timestamp.
     * 
     * @param timestamp
     *            for time period to check. Must not be null.
     * @return true if this route edge has any point that's at timestamp.
     */
    public boolean includes(TimePoint timestamp) {
        return getTimeInterval().includes(timestamp);
    }

    /**
     * Check if given point is on the segment defined by this edge.
     * 
     * @param point
     *            to check.
     * @return true if point is on line defined by route edge.
     */
    public boolean includes(Point<Double> point) {
        return toLineSegment().isPointOnLine(point);
    }

    public boolean includes(Point<Double> point, double epsilon) {
        return toLineSegment().isPointOnLine(point, epsilon);
    }

    /**
     * Gives NullPosition outside the edge's time or across maps. Otherwise the point moves along
     * the segment in proportion to elapsed time: from (0,0) at 0 s to (10,20) at 4 s, time 1 s
     * gives ratio 0.25 and point (2.5,5), on the begin point's map.
     */
    public Position positionAt(TimePoint timestamp) {
        if (isBetweenMaps() || !getTimeInterval().includes(timestamp)) {
            return NullPosition.INSTANCE;
        }

        Vector2D a = begin.getPosition().getPoint().toVector();
        Vector2D b = end.getPosition().getPoint().toVector();
        Vector2D ab = b.minus(a);

        TimeInterval fromStartToTimestamp = TimeInterval.closed(getTimeInterval().start(), timestamp);
        Ratio ratio = fromStartToTimestamp.length().dividedBy(getTimeInterval().length());
        Vector2D posResult = ab.multiply(ratio.decimalValue(32, 4).doubleValue());
        Point<Double> point = Point.create(a.plus(posResult));
        return begin.getPosition().createPositionOnSameMap(point);
    }

    /**
     * Times after the end give the end position and times before the begin give the begin
     * position; the map check comes first, so a cross-map edge gives NullPosition even then.
     */
    public Position positionAtSnapToEdge(TimePoint timestamp) {
        if (isBetweenMaps()) {
            return NullPosition.INSTANCE;
        }
        if (timestamp.isAfter(getEnd().getTimestamp())) {
            return getEnd().getPosition();
        } else if (timestamp.isBefore(getBegin().getTimestamp())) {
            return getBegin().getPosition();
        } else {
            return positionAt(timestamp);
        }
    }

    /**
     * Scales the edge's duration in milliseconds by the point's projection factor on the segment's
     * line, rounds it and clamps the result to the edge. For a 4000 ms edge, factor 0.5 gives
     * begin plus 2000 ms, and factor -0.2 gives 800 ms before begin, clamped to begin.
     */
    public TimePoint timeByPosition(Position position) {
        final LineSegment lineSegment = toLineSegment();

        Point<Double> point = position.getPoint();
        long millisecondsSinceBeginToPosition =
                Math.round(durationInMilliseconds() * lineSegment.projectionFactor(point));
        TimePoint time;
        if (millisecondsSinceBeginToPosition < 0) {
            time = begin.getTimestamp().minus(
                    Duration.milliseconds(Math.abs(millisecondsSinceBeginToPosition)));
        } else {
            time = begin.getTimestamp().plus(
                    Duration.milliseconds(Math.abs(millisecondsSinceBeginToPosition)));
        }
        if (time.isBefore(begin.getTimestamp())) {
            return begin.getTimestamp();
        } else if (time.isAfter(end.getTimestamp())) {
            return end.getTimestamp();
        } else {
            return time;
        }
    }

    /**
     * Milliseconds from begin to end, via java.util.Date.
     */
    private long durationInMilliseconds() {
        return end.getTimestamp().asJavaUtilDate().getTime() -
                begin.getTimestamp().asJavaUtilDate().getTime();
    }

    public boolean isBetweenMaps() {
        return !begin.getPosition().hasSameMap(end.getPosition());
    }

    public TimeInterval getTimeInterval() {
        return TimeInterval.closed(getBegin().getTimestamp(), getEnd().getTimestamp());
    }

    public boolean hasBothRoutePointsOnMap(Map map) {
        return map.includes(this.getBegin().getPosition()) &&
                map.includes(this.getEnd().getPosition());
    }

    public LineSegment toLineSegment() {
        return new LineSegment(begin.getPosition().getPoint(),
                               end.getPosition().getPoint());
    }

    /**
     * Compares the distances from the position's point to each segment; a tie gives false.
     */
    public boolean isCloserToPosition(Position position, RouteEdge other) {
        double d1 = toLineSegment().distanceFrom(position.getPoint());
        double d2 = other.toLineSegment().distanceFrom(position.getPoint());
        return d1 < d2;
    }

    /**
     * A constant hash always agrees with equals, whatever the route points' own hashing, though
     * every edge lands in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        RouteEdge that = (RouteEdge) obj;
        return that.begin.equals(this.begin) && that.end.equals(this.end);
    }

    @Override
    public String toString() {
        return "RouteEdge<" + begin + ", " + end + ">";
    }

}
