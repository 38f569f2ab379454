package com.sellenia.visualization;

import com.sellenia.geometry2d.Rectangle2D;

import java.util.UUID;

/**
 * The part of a map the user looks at, which a visualization computes first.
 */
public class InterestRegion {

    private final UUID mapId;
    private final Rectangle2D region;

    /**
     * @param mapId model id of the map
     * @param region the region in map coordinates
     */
    public InterestRegion(UUID mapId, Rectangle2D region) {
        this.mapId = mapId;
        this.region = region;
    }

    public UUID getMapId() {
        return mapId;
    }

    public Rectangle2D getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "InterestRegion [mapId=" + mapId + ", region=" + region + "]";
    }
}
