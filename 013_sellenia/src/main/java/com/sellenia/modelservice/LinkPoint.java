package com.sellenia.modelservice;

/**
 * A point where walls (or rails) meet, on a map.
 */
public class LinkPoint {

    private final long id;
    private final long mapId;
    private final double x;
    private final double y;

    public LinkPoint(long id, long mapId, double x, double y) {
        this.id = id;
        this.mapId = mapId;
        this.x = x;
        this.y = y;
    }

    public long getId() {
        return id;
    }

    public long getMapId() {
        return mapId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double distance(LinkPoint other) {
        return Math.hypot(x - other.x, y - other.y);
    }
}
