package com.sellenia.modelservice;

/**
 * A polygon of a map as the region of a context.
 */
public class MapPolygonRegion extends ContextRegion {

    private final MapPolygon mapPolygon;

    public MapPolygonRegion(long contextId, MapPolygon mapPolygon) {
        super(contextId);
        this.mapPolygon = mapPolygon;
    }

    public MapPolygon getMapPolygon() {
        return mapPolygon;
    }
}
