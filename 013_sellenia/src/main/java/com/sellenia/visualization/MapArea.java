package com.sellenia.visualization;

import java.awt.geom.Area;

/**
 * An area on a map (or floor), by the map's model id.
 */
public class MapArea {

    private final long mapId;
    private final Area area;

    public MapArea(long mapId, Area area) {
        this.mapId = mapId;
        this.area = area;
    }

    public long getMapId() {
        return mapId;
    }

    public Area getArea() {
        return area;
    }
}
