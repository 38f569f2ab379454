package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): BuildingFloorContainer.
 */
public class BuildingFloorContainer {
    private List<BuildingFloor> buildingFloors = new ArrayList<>();

    public List<BuildingFloor> getBuildingFloors() {
        return buildingFloors;
    }

    public void setBuildingFloors(List<BuildingFloor> buildingFloors) {
        this.buildingFloors = buildingFloors;
    }
}
