package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Polygon2D;
import com.sellenia.survey.model.map.AreaPoint;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Conversions of area polygons to JTS geometries, and their union.
 */
public final class Geometries {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private Geometries() {
    }

    /**
     * The polygon as it is (possibly not valid); an empty polygon for fewer than three points.
     */
    public static Geometry getPolygon(Polygon2D polygon) {
        List<Coordinate> coordinates = new ArrayList<>();
        for (Point2D point : polygon.getPointsComplete()) {
            coordinates.add(new Coordinate(point.getX(), point.getY()));
        }
        if (!coordinates.isEmpty() && !coordinates.get(0).equals2D(coordinates.get(coordinates.size() - 1))) {
            coordinates.add(new Coordinate(coordinates.get(0)));
        }
        if (coordinates.size() < 4) {
            return FACTORY.createPolygon();
        }
        return FACTORY.createPolygon(coordinates.toArray(new Coordinate[0]));
    }

    public static org.locationtech.jts.geom.Point getPoint(Point<Double> point) {
        return FACTORY.createPoint(new Coordinate(point.getX(), point.getY()));
    }

    /**
     * The outline of the area: its polygon when it is taken as completed, else the open line through
     * its points (empty for too few points).
     */
    public static Geometry getGeometry(CapacityRelatedArea area, boolean completed) {
        return getGeometry(area.getPoints(), completed);
    }

    /** The polygon through the points when completed, else the open line through them. */
    public static Geometry getGeometry(List<AreaPoint> points, boolean completed) {
        if (!completed) {
            return getLineString(points, false);
        }
        List<Coordinate> coordinates = coordinates(points, true);
        if (coordinates.size() < 4) {
            return FACTORY.createPolygon();
        }
        return FACTORY.createPolygon(coordinates.toArray(new Coordinate[0]));
    }

    /** The line through the points, back to the first one when closed; empty for fewer than two points. */
    public static LineString getLineString(List<AreaPoint> points, boolean closed) {
        List<Coordinate> coordinates = coordinates(points, closed);
        if (coordinates.size() < 2) {
            return FACTORY.createLineString();
        }
        return FACTORY.createLineString(coordinates.toArray(new Coordinate[0]));
    }

    public static LineString getLineString(LineSegment segment) {
        return FACTORY.createLineString(new Coordinate[] {
                new Coordinate(segment.getP1().getX(), segment.getP1().getY()),
                new Coordinate(segment.getP2().getX(), segment.getP2().getY()) });
    }

    /** Adds the closed outline of the area to the path. */
    public static void appendPath(Path2D.Double path, CapacityRelatedArea area) {
        List<AreaPoint> points = area.getPoints();
        if (points.isEmpty()) {
            return;
        }
        path.moveTo(points.get(0).getX(), points.get(0).getY());
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).getX(), points.get(i).getY());
        }
        path.closePath();
    }

    private static List<Coordinate> coordinates(List<AreaPoint> points, boolean closed) {
        List<Coordinate> coordinates = points.stream()
                .map(point -> new Coordinate(point.getX(), point.getY())).collect(Collectors.toList());
        if (closed && !coordinates.isEmpty() && !coordinates.get(0).equals2D(coordinates.get(coordinates.size() - 1))) {
            coordinates.add(new Coordinate(coordinates.get(0)));
        }
        return coordinates;
    }

    public static ValidGeometry getGeometry(Polygon2D polygon) {
        return new ValidGeometry(getPolygon(polygon));
    }

    /**
     * The union of the geometries; an empty polygon when there are none.
     */
    public static Geometry union(Stream<Geometry> geometries) {
        List<Geometry> all = geometries.collect(Collectors.toList());
        if (all.isEmpty()) {
            return FACTORY.createPolygon();
        }
        return FACTORY.buildGeometry(all).union();
    }
}
