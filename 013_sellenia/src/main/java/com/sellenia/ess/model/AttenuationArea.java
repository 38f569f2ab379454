/*
 * Places one attenuation area on a floor plan by UUID, as a polygon of Coord points plus a UUID in
 * attenuationAreaTypeId; the attenuation numbers live on AttenuationAreaType, so this class
 * carries only geometry and references.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): AttenuationArea.
 */
public class AttenuationArea extends Base {
    private UUID floorPlanId;
    private UUID attenuationAreaTypeId;
    private List<Coord> area;

    public UUID getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(UUID floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public UUID getAttenuationAreaTypeId() {
        return attenuationAreaTypeId;
    }

    public void setAttenuationAreaTypeId(UUID attenuationAreaTypeId) {
        this.attenuationAreaTypeId = attenuationAreaTypeId;
    }

    public List<Coord> getArea() {
        return area;
    }

    public void setArea(List<Coord> area) {
        this.area = area;
    }
}
