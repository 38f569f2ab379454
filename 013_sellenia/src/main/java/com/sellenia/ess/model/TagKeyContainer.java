package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): TagKeyContainer.
 */
public class TagKeyContainer {
    private List<TagKey> tagKeys = new ArrayList<>();

    public List<TagKey> getTagKeys() {
        return tagKeys;
    }

    public void setTagKeys(List<TagKey> tagKeys) {
        this.tagKeys = tagKeys;
    }
}
