/*
 * Holds a building's model id and its display name as an immutable pair; both are set once by the
 * constructor and afterwards only read.
 */
package com.sellenia.modelservice;

/**
 * A building of the model.
 */
public class Building {

    private final long buildingId;
    private final String buildingName;

    public Building(long buildingId, String buildingName) {
        this.buildingId = buildingId;
        this.buildingName = buildingName;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }
}
