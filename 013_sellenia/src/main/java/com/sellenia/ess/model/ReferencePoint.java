/*
 * Names a reference point and lists its FloorPlanCoord locations. It extends Base.
 */
package com.sellenia.ess.model;

import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ReferencePoint.
 */
public class ReferencePoint extends Base {
    private String name;
    private List<FloorPlanCoord> locations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list is returned as stored, so it may be null, and edits made through it change this
     * object.
     */
    public List<FloorPlanCoord> getLocations() {
        return locations;
    }

    public void setLocations(List<FloorPlanCoord> locations) {
        this.locations = locations;
    }
}
