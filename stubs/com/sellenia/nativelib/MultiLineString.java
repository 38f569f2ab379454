/*
 * Stand-in for the native geometry library's multi line string (com.sellenia.nativelib, in no part). Its closed
 * line strings bound an area by the even-odd rule; triangulate() fills that area with triangles (JTS constrained
 * Delaunay triangulation).
 */
package com.sellenia.nativelib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

public final class MultiLineString implements Iterable<LineString> {

    static final GeometryFactory FACTORY = new GeometryFactory();

    private final List<LineString> lines = new ArrayList<>();

    private MultiLineString() {
    }

    public static MultiLineString create() {
        return new MultiLineString();
    }

    public int lineCount() {
        return lines.size();
    }

    public LineString getLineString(int index) {
        return lines.get(index);
    }

    public void addLineString(LineString lineString) {
        lines.add(lineString);
    }

    @Override
    public Iterator<LineString> iterator() {
        return lines.iterator();
    }

    public TriangulationField triangulate() {
        return TriangulationField.of(toArea());
    }

    /**
     * The area the closed line strings bound (even-odd rule).
     */
    org.locationtech.jts.geom.Geometry toArea() {
        org.locationtech.jts.geom.Geometry area = FACTORY.createPolygon();
        for (LineString line : lines) {
            if (!line.isClosed() || line.pointCount() < 4) {
                continue;
            }
            Coordinate[] ring = new Coordinate[line.pointCount()];
            for (int i = 0; i < ring.length; i++) {
                ring[i] = new Coordinate(line.getPoint(i).getX(), line.getPoint(i).getY());
            }
            Polygon polygon = FACTORY.createPolygon(ring);
            area = area.symDifference(polygon.isValid() ? polygon : polygon.buffer(0));
        }
        return area;
    }

    /**
     * The boundary rings of an area, each closed.
     */
    static MultiLineString ofArea(org.locationtech.jts.geom.Geometry area) {
        MultiLineString result = create();
        org.locationtech.jts.geom.Geometry boundary = area.getBoundary();
        for (int i = 0; i < boundary.getNumGeometries(); i++) {
            List<Point> points = new ArrayList<>();
            for (Coordinate c : boundary.getGeometryN(i).getCoordinates()) {
                points.add(new Point(c.x, c.y));
            }
            if (!points.isEmpty()) {
                result.addLineString(new LineString(points));
            }
        }
        return result;
    }
}
