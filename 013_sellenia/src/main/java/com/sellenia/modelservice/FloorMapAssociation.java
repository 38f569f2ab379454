/*
 * Links a floor's model id to the model id of the map it is drawn on; both values stay fixed after
 * construction.
 */
package com.sellenia.modelservice;

/**
 * The map a floor is drawn on.
 */
public class FloorMapAssociation {

    private final long floorId;
    private final long mapId;

    public FloorMapAssociation(long floorId, long mapId) {
        this.floorId = floorId;
        this.mapId = mapId;
    }

    public long getFloorId() {
        return floorId;
    }

    public long getMapId() {
        return mapId;
    }
}
