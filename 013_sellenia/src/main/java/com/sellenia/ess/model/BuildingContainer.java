package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): BuildingContainer.
 */
public class BuildingContainer {
    private List<Building> buildings = new ArrayList<>();

    public List<Building> getBuildings() {
        return buildings;
    }

    public void setBuildings(List<Building> buildings) {
        this.buildings = buildings;
    }
}
