package com.sellenia.modelservice;

/**
 * A point where walls (or rails) meet, on a map.
 */
public class LinkPoint extends MapPoint {

    private final long id;

    public LinkPoint(long id, long mapId, double x, double y) {
        super(mapId, x, y);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
