package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): CableNote.
 */
public class CableNote extends Base {
    private UUID floorPlanId;
    private List<Coord> points;
    private List<UUID> noteIds;

    public UUID getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(UUID floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public List<Coord> getPoints() {
        return points;
    }

    public void setPoints(List<Coord> points) {
        this.points = points;
    }

    public List<UUID> getNoteIds() {
        return noteIds;
    }

    public void setNoteIds(List<UUID> noteIds) {
        this.noteIds = noteIds;
    }
}
