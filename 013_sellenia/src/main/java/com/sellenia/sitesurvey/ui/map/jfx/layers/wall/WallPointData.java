package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.Objects;

/**
 * A wall end point as the wall layer draws it: its id, its map and its map coordinates, copied at
 * construction. Equal by id, so a newer copy replaces the older one in the layer's sets.
 */
public class WallPointData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final double x;
    private final double y;

    public WallPointData(SegmentPoint point) {
        this.id = point.getId();
        this.mapId = point.getPosition().getMap().getId();
        this.x = point.getPosition().getPoint().getX();
        this.y = point.getPosition().getPoint().getY();
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        return mapId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass() && Objects.equals(id, ((WallPointData) obj).id);
    }
}
