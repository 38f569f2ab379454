/*
 * Wraps a building as a tree node: the building's name is the label, and getIt returns the
 * building object itself, which tree lookups compare by reference.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsBuilding;

public class BuildingNodeObject implements NodeObject {

    private final WcsBuilding building;

    public BuildingNodeObject(WcsBuilding building) {
        this.building = building;
    }

    @Override
    public String getName() {
        return building.name;
    }

    @Override
    public Object getIt() {
        return building;
    }
}
