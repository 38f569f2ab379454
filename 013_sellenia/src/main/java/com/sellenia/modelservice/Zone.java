/*
 * Holds one zone of a map: its id, the id of its map, the polygon that outlines it and a
 * precomputed part area, all set once by the constructor.
 */
package com.sellenia.modelservice;

/**
 * An open space of a map that positioning treats as one part.
 */
public class Zone {

    private final long id;
    private final long mapId;
    /**
     * The polygon array is kept and returned as the same array, so a caller who edits it changes
     * this zone.
     */
    private final Point[] polygon;
    private final double partArea;

    public Zone(long id, long mapId, Point[] polygon, double partArea) {
        this.id = id;
        this.mapId = mapId;
        this.polygon = polygon;
        this.partArea = partArea;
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

    public double getPartArea() {
        return partArea;
    }
}
