package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.survey.model.entity.ID;

/**
 * A map offered for a floor (floor view's map box, building view's unassigned maps); lists show its
 * name. Candidates of the same map are equal, so a fresh candidate selects the listed one.
 */
public class MapCandidate {

    private final MapData mapData;

    public MapCandidate(MapData mapData) {
        this.mapData = mapData;
    }

    public MapData getMapData() {
        return mapData;
    }

    public ID getId() {
        return mapData.getId();
    }

    public String getName() {
        return mapData.getName();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MapCandidate && getId().equals(((MapCandidate) obj).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
