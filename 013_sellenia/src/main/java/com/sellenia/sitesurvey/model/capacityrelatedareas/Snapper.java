package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineSegment;

/**
 * The geometry a point being drawn or dragged snaps to, in map (model) coordinates: single points and line
 * segments. A snapper is immutable; a {@link Builder} collects the geometry and builds a new one.
 * <p>
 * {@code find} gives the nearest vertex (an added point or the end of a segment or line) within the range, and only
 * when there is none the nearest point along a segment or line within the range; {@code null} when nothing lies in
 * range.
 */
public class Snapper {

    private final Coordinate[] vertices;
    private final LineSegment[] segments;

    private Snapper(List<Coordinate> vertices, List<LineSegment> segments) {
        this.vertices = vertices.toArray(new Coordinate[0]);
        this.segments = segments.toArray(new LineSegment[0]);
    }

    /**
     * A snapper with nothing to snap to.
     */
    public static Snapper create() {
        return new Snapper(new ArrayList<>(), new ArrayList<>());
    }

    public Coordinate find(Coordinate point, double range) {
        Coordinate nearest = null;
        double nearestDistance = range;
        for (Coordinate vertex : vertices) {
            double distance = vertex.distance(point);
            if (distance <= nearestDistance) {
                nearest = vertex;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            return new Coordinate(nearest);
        }
        for (LineSegment segment : segments) {
            Coordinate closest = segment.closestPoint(point);
            double distance = closest.distance(point);
            if (distance <= nearestDistance) {
                nearest = closest;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    public Point<Double> find(Point<Double> point, double range) {
        Coordinate found = find(new Coordinate(point.getX(), point.getY()), range);
        return found == null ? null : Point.create(found.x, found.y);
    }

    public static class Builder {

        private final List<Coordinate> vertices = new ArrayList<>();
        private final List<LineSegment> segments = new ArrayList<>();

        public Builder addPoint(AreaPoint point) {
            vertices.add(new Coordinate(point.getX(), point.getY()));
            return this;
        }

        public Builder addSegment(AreaPoint start, AreaPoint end) {
            addLineString(start.getX(), start.getY(), end.getX(), end.getY());
            return this;
        }

        /**
         * A line through the given points, as x, y pairs: {x1, y1, x2, y2, ...}.
         */
        public Builder addLineString(double... coordinates) {
            for (int i = 0; i + 1 < coordinates.length; i += 2) {
                vertices.add(new Coordinate(coordinates[i], coordinates[i + 1]));
            }
            for (int i = 0; i + 3 < coordinates.length; i += 2) {
                segments.add(new LineSegment(coordinates[i], coordinates[i + 1], coordinates[i + 2], coordinates[i + 3]));
            }
            return this;
        }

        /**
         * The outline of the rectangle with the given corner and size.
         */
        public Builder addRectangle(double x, double y, double width, double height) {
            return addLineString(x, y, x + width, y, x + width, y + height, x, y + height, x, y);
        }

        public Snapper build() {
            return new Snapper(vertices, segments);
        }
    }
}
