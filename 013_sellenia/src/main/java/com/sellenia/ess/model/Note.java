/*
 * Holds a note's text, the UUIDs of its images and an ObjectHistory, extending Base. Each field is
 * null until set.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): Note.
 */
public class Note extends Base {
    private String text;
    private List<UUID> imageIds;
    private ObjectHistory history;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The list is returned as stored, not copied, so adding ids through it changes this note.
     */
    public List<UUID> getImageIds() {
        return imageIds;
    }

    public void setImageIds(List<UUID> imageIds) {
        this.imageIds = imageIds;
    }

    public ObjectHistory getHistory() {
        return history;
    }

    public void setHistory(ObjectHistory history) {
        this.history = history;
    }
}
