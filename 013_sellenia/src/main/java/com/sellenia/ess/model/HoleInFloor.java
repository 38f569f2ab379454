/*
 * Records a hole as an outline of Coord points on the floor plan named by floorPlanId; unlike
 * ExclusionArea it carries no name.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): HoleInFloor.
 */
public class HoleInFloor extends Base {
    private UUID floorPlanId;
    private List<Coord> area;

    public UUID getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(UUID floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public List<Coord> getArea() {
        return area;
    }

    public void setArea(List<Coord> area) {
        this.area = area;
    }
}
