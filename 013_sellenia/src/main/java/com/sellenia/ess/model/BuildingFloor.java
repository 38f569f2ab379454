/*
 * Links a building, a floor plan and a floor type by UUID, and adds an Integer floor number and a
 * Double height and thickness, on top of Base's fields. It holds only references and numbers, so
 * resolving the UUIDs to Building or other records is left to the caller.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): BuildingFloor.
 */
public class BuildingFloor extends Base {
    private UUID buildingId;
    private UUID floorPlanId;
    private UUID floorTypeId;
    /**
     * Integer, so it may be null; nothing here enforces unique floor numbers within a building.
     */
    private Integer floorNumber;
    private Double height;
    private Double thickness;

    public UUID getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(UUID buildingId) {
        this.buildingId = buildingId;
    }

    public UUID getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(UUID floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public UUID getFloorTypeId() {
        return floorTypeId;
    }

    public void setFloorTypeId(UUID floorTypeId) {
        this.floorTypeId = floorTypeId;
    }

    public Integer getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(Integer floorNumber) {
        this.floorNumber = floorNumber;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getThickness() {
        return thickness;
    }

    public void setThickness(Double thickness) {
        this.thickness = thickness;
    }
}
