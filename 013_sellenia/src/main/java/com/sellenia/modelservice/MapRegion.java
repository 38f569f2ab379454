package com.sellenia.modelservice;

/**
 * A whole map as the region of a context.
 */
public class MapRegion extends ContextRegion {

    private final long mapId;

    public MapRegion(long contextId, long mapId) {
        super(contextId);
        this.mapId = mapId;
    }

    public long getMapId() {
        return mapId;
    }
}
