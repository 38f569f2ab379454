package com.sellenia.visualization;

import com.sellenia.geometry2d.Rectangle2D;

/**
 * The part of a map the user looks at, which a visualization computes first.
 */
public class InterestRegion {

    private final long mapId;
    private final Rectangle2D region;

    /**
     * @param mapId model id of the map
     * @param region the region in map coordinates
     */
    public InterestRegion(long mapId, Rectangle2D region) {
        this.mapId = mapId;
        this.region = region;
    }

    public long getMapId() {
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
