package com.sellenia.modelservice;

/**
 * A polygon on one map, in map pixels.
 */
public class MapPolygon {

    private final long mapId;
    private final Point[] polygon;

    public MapPolygon(long mapId, Point[] polygon) {
        this.mapId = mapId;
        this.polygon = polygon;
    }

    public long getMapId() {
        return mapId;
    }

    public Point[] getPolygon() {
        return polygon;
    }
}
