/*
 * Stand-in for the native geometry library's triangulated field (com.sellenia.nativelib, in no part): points with
 * the value gradient at each point, and triangles over them. Fields made here from an area are flat (zero
 * gradient).
 */
package com.sellenia.nativelib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.triangulate.polygon.ConstrainedDelaunayTriangulator;

public final class TriangulationField {

    private static final Point FLAT = new Point(0, 0);

    private final List<Point> points;
    private final List<Point> gradients;
    private final List<Triangle> triangles;

    public TriangulationField(List<Point> points, List<Point> gradients, List<Triangle> triangles) {
        this.points = points;
        this.gradients = gradients;
        this.triangles = triangles;
    }

    static TriangulationField of(org.locationtech.jts.geom.Geometry area) {
        List<Point> points = new ArrayList<>();
        List<Point> gradients = new ArrayList<>();
        List<Triangle> triangles = new ArrayList<>();
        Map<Point, Integer> index = new HashMap<>();
        if (!area.isEmpty()) {
            org.locationtech.jts.geom.Geometry tris = ConstrainedDelaunayTriangulator.triangulate(area);
            for (int t = 0; t < tris.getNumGeometries(); t++) {
                Coordinate[] c = tris.getGeometryN(t).getCoordinates();
                int[] corner = new int[3];
                for (int k = 0; k < 3; k++) {
                    corner[k] = index.computeIfAbsent(new Point(c[k].x, c[k].y), p -> {
                        points.add(p);
                        gradients.add(FLAT);
                        return points.size() - 1;
                    });
                }
                triangles.add(new Triangle(corner[0], corner[1], corner[2]));
            }
        }
        return new TriangulationField(points, gradients, triangles);
    }

    public int pointCount() {
        return points.size();
    }

    public Point getPoint(int index) {
        return points.get(index);
    }

    public Point getGradient(int index) {
        return gradients.get(index);
    }

    public int triangleCount() {
        return triangles.size();
    }

    public Triangle getTriangle(int index) {
        return triangles.get(index);
    }
}
