/*
 * Places an interferer at a FloorPlanCoord, which pairs a floor plan UUID with a Coord, and lists
 * UUIDs of related instances and notes. Both lists are stored and returned by reference and read
 * null until set.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): Interferer.
 */
public class Interferer extends Base {
    private FloorPlanCoord location;
    private List<UUID> instanceIds;
    private List<UUID> noteIds;

    public FloorPlanCoord getLocation() {
        return location;
    }

    public void setLocation(FloorPlanCoord location) {
        this.location = location;
    }

    public List<UUID> getInstanceIds() {
        return instanceIds;
    }

    public void setInstanceIds(List<UUID> instanceIds) {
        this.instanceIds = instanceIds;
    }

    public List<UUID> getNoteIds() {
        return noteIds;
    }

    public void setNoteIds(List<UUID> noteIds) {
        this.noteIds = noteIds;
    }
}
