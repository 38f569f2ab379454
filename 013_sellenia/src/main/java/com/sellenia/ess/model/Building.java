package com.sellenia.ess.model;

import java.util.List;

/**
 * Project file model (JSON component of an .esx project): Building.
 */
public class Building extends Base {
    private String name;
    private List<Tag> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
