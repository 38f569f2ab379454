package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): Tag.
 */
public class Tag {
    private UUID tagKeyId;
    private String value;

    public UUID getTagKeyId() {
        return tagKeyId;
    }

    public void setTagKeyId(UUID tagKeyId) {
        this.tagKeyId = tagKeyId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
