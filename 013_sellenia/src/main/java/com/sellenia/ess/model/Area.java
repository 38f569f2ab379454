/*
 * Holds one area drawn on a floor plan: a name, the floor plan's UUID, a polygon as a list of
 * Coord points, a colour, a requirement UUID, CapacityItem entries and note UUIDs, plus Base's
 * fields. Related records are referenced by UUID rather than held as objects, and every list field
 * starts null.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): Area.
 */
public class Area extends Base {
    private String name;
    private UUID floorPlanId;
    private List<Coord> area;
    private String color;
    private UUID requirementId;
    /**
     * Starts null, not empty, so callers must check before iterating.
     */
    private List<CapacityItem> capacityItems;
    private List<UUID> noteIds;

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

    public void setArea(List<Coord> area) {
        this.area = area;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public UUID getRequirementId() {
        return requirementId;
    }

    public void setRequirementId(UUID requirementId) {
        this.requirementId = requirementId;
    }

    public List<CapacityItem> getCapacityItems() {
        return capacityItems;
    }

    public void setCapacityItems(List<CapacityItem> capacityItems) {
        this.capacityItems = capacityItems;
    }

    public List<UUID> getNoteIds() {
        return noteIds;
    }

    public void setNoteIds(List<UUID> noteIds) {
        this.noteIds = noteIds;
    }
}
