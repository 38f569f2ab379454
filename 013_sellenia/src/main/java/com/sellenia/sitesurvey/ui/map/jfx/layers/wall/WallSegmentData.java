package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.Objects;

/**
 * A wall segment as the wall layer draws it: its id, its map (the map of its first point), the
 * ids of its two end points and of its wall type, copied at construction. Equal by id.
 */
public class WallSegmentData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final ID p1Id;
    private final ID p2Id;
    private final ID typeId;

    public WallSegmentData(WallSegment wallSegment) {
        this.id = wallSegment.getId();
        this.mapId = wallSegment.getP1().getPosition().getMap().getId();
        this.p1Id = wallSegment.getP1().getId();
        this.p2Id = wallSegment.getP2().getId();
        this.typeId = wallSegment.getWallType().getId();
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        return mapId;
    }

    public ID getP1Id() {
        return p1Id;
    }

    public ID getP2Id() {
        return p2Id;
    }

    public ID getTypeId() {
        return typeId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass() && Objects.equals(id, ((WallSegmentData) obj).id);
    }
}
