/*
 * Describes a cable drawn on a floor plan as CablePoint entries joined by CableSegment entries,
 * where each segment names its two ends by point UUID rather than holding the points. The note
 * also keeps a colour, the floor plan UUID and note UUIDs, and each list starts null.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): CableNote.
 */
public class CableNote extends Base {
    private UUID floorPlanId;
    private String color;
    private List<UUID> noteIds;
    private List<CablePoint> points;
    /**
     * Segments refer to entries of points by UUID only; nothing here checks that those ids exist
     * in points.
     */
    private List<CableSegment> segments;

    public UUID getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(UUID floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<UUID> getNoteIds() {
        return noteIds;
    }

    public void setNoteIds(List<UUID> noteIds) {
        this.noteIds = noteIds;
    }

    public List<CablePoint> getPoints() {
        return points;
    }

    public void setPoints(List<CablePoint> points) {
        this.points = points;
    }

    public List<CableSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<CableSegment> segments) {
        this.segments = segments;
    }
}
