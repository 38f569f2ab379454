package com.sellenia.modelservice;

import com.sellenia.geometry2d.MultiPolygon2D;

import java.util.UUID;

/**
 * The multipolygon of a map that is the region of a context (a user defined area); the area id is
 * the domain id of that area.
 */
public class MapMultiPolygonRegion extends ContextRegion {

    private final UUID areaId;
    private final MapMultiPolygon mapPolygon;
    private final boolean consideredInPlanning;

    public MapMultiPolygonRegion(long contextId, UUID areaId, MapMultiPolygon mapPolygon) {
        this(contextId, areaId, mapPolygon, true);
    }

    /**
     * The same region with another polygon on the same map.
     */
    public MapMultiPolygonRegion(MapMultiPolygonRegion region, MultiPolygon2D polygon) {
        this(region.getContextId(), region.areaId, new MapMultiPolygon(region.mapPolygon.getMapId(), polygon),
                region.consideredInPlanning);
    }

    public MapMultiPolygonRegion(long contextId, UUID areaId, MapMultiPolygon mapPolygon, boolean consideredInPlanning) {
        super(contextId);
        this.areaId = areaId;
        this.mapPolygon = mapPolygon;
        this.consideredInPlanning = consideredInPlanning;
    }

    public UUID getAreaId() {
        return areaId;
    }

    public MapMultiPolygon getMapPolygon() {
        return mapPolygon;
    }

    public boolean isConsideredInPlanning() {
        return consideredInPlanning;
    }

    public boolean isEmpty() {
        return mapPolygon.getPolygon().isEmpty();
    }
}
