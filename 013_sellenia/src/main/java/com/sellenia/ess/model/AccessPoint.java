/*
 * Holds one access point record as plain mutable state: a name, a FloorPlanCoord position, two
 * flags, colour, vendor and model strings, and lists of note UUIDs and Tag objects, on top of the
 * id, legacy id and status inherited from Base. Each getter returns the field as stored and each
 * setter replaces it with no validation, so any field may be null.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): AccessPoint.
 */
public class AccessPoint extends Base {
    private String name;
    private FloorPlanCoord location;
    /**
     * Boxed Boolean, so it has three states; a caller that assigns isMine() to a primitive boolean
     * gets a NullPointerException while the field is unset.
     */
    private Boolean mine;
    private Boolean userDefinedPosition;
    private String color;
    private String vendor;
    private String model;
    private List<UUID> noteIds;
    private List<Tag> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FloorPlanCoord getLocation() {
        return location;
    }

    public void setLocation(FloorPlanCoord location) {
        this.location = location;
    }

    public Boolean isMine() {
        return mine;
    }

    public void setMine(Boolean mine) {
        this.mine = mine;
    }

    public Boolean isUserDefinedPosition() {
        return userDefinedPosition;
    }

    public void setUserDefinedPosition(Boolean userDefinedPosition) {
        this.userDefinedPosition = userDefinedPosition;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<UUID> getNoteIds() {
        return noteIds;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getNoteIds.
     */
    public void setNoteIds(List<UUID> noteIds) {
        this.noteIds = noteIds;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
