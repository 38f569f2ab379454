/*
 * Pairs a map's model id with a multipolygon drawn on that map; neither reference can be replaced
 * after construction, and the getter returns the stored polygon itself.
 */
package com.sellenia.modelservice;

import com.sellenia.geometry2d.MultiPolygon2D;

/**
 * A multipolygon on one map, in map pixels.
 */
public class MapMultiPolygon {

    private final long mapId;
    private final MultiPolygon2D polygon;

    public MapMultiPolygon(long mapId, MultiPolygon2D polygon) {
        this.mapId = mapId;
        this.polygon = polygon;
    }

    public long getMapId() {
        return mapId;
    }

    public MultiPolygon2D getPolygon() {
        return polygon;
    }
}
