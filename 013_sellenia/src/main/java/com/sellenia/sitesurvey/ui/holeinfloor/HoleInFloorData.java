package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;

import java.util.Objects;

/**
 * A hole in the floor as its layer draws it: its id, its map, its outline and whether it is
 * completed, taken at construction. Equal by id.
 */
public class HoleInFloorData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final Area area;
    private final boolean completed;

    public HoleInFloorData(HoleInFloor holeInFloor) {
        this.id = holeInFloor.getId();
        this.mapId = holeInFloor.getMap().getId();
        this.area = holeInFloor.getArea();
        this.completed = holeInFloor.isCompleted();
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        return mapId;
    }

    public Area getArea() {
        return area;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass() && Objects.equals(id, ((HoleInFloorData) obj).id);
    }
}
