package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): FloorTypeContainer.
 */
public class FloorTypeContainer {
    private List<FloorType> floorTypes = new ArrayList<>();

    public List<FloorType> getFloorTypes() {
        return floorTypes;
    }

    public void setFloorTypes(List<FloorType> floorTypes) {
        this.floorTypes = floorTypes;
    }
}
