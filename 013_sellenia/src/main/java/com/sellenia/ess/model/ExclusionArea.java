/*
 * Marks a named polygonal area on one floor plan, with floorPlanId as a UUID reference and area as
 * an ordered list of Coord points.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): ExclusionArea.
 */
public class ExclusionArea extends Base {
    private String name;
    private UUID floorPlanId;
    private List<Coord> area;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(UUID floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public List<Coord> getArea() {
        return area;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getArea.
     */
    public void setArea(List<Coord> area) {
        this.area = area;
    }
}
