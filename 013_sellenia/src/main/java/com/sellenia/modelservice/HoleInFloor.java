/*
 * Keeps a hole's outline on one map as an array of pixel points, and getPolygon2D turns that
 * outline into a geometry polygon by copying the points, in array order, into a linear ring.
 */
package com.sellenia.modelservice;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Polygon2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A hole in the floor of a map (signals pass between floors there).
 */
public class HoleInFloor {

    private final long id;
    private final long mapId;
    private final Point[] polygon;

    public HoleInFloor(long id, long mapId, Point[] polygon) {
        this.id = id;
        this.mapId = mapId;
        this.polygon = polygon;
    }

    public long getId() {
        return id;
    }

    public long getMapId() {
        return mapId;
    }

    public Point[] getPolygon() {
        return polygon;
    }

    /**
     * Each call builds a new polygon from the current coordinates, so changes made to the mutable
     * Point objects in the array show up in later calls.
     */
    public Polygon2D getPolygon2D() {
        List<Point2D> points = new ArrayList<>();
        for (Point each : polygon) {
            points.add(new Point2D(each.getX(), each.getY()));
        }
        return Polygon2D.create(new LinearRing2D(points));
    }
}
