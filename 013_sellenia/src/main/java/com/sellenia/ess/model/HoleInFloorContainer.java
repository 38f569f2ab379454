package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): HoleInFloorContainer.
 */
public class HoleInFloorContainer {
    private List<HoleInFloor> holeInFloors = new ArrayList<>();

    public List<HoleInFloor> getHoleInFloors() {
        return holeInFloors;
    }

    public void setHoleInFloors(List<HoleInFloor> holeInFloors) {
        this.holeInFloors = holeInFloors;
    }
}
