package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): WallPoint.
 */
public class WallPoint extends Base {
    private FloorPlanCoord location;

    public FloorPlanCoord getLocation() {
        return location;
    }

    public void setLocation(FloorPlanCoord location) {
        this.location = location;
    }
}
