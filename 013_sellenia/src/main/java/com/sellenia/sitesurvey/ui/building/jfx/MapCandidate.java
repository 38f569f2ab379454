package com.sellenia.sitesurvey.ui.building.jfx;

/**
 * An unassigned map offered in the building view's list for new floors; the list shows its name.
 */
public class MapCandidate {

    private final MapData mapData;

    public MapCandidate(MapData mapData) {
        this.mapData = mapData;
    }

    public MapData getMapData() {
        return mapData;
    }

    public String getName() {
        return mapData.getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
