/*
 * Describes a usage profile by key and name, an editable flag and a list of application profile
 * UUIDs, all null until set.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): UsageProfile.
 */
public class UsageProfile extends Base {
    private String key;
    private String name;
    private Boolean editable;
    private List<UUID> applicationProfileIds;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May return null, so a caller treating the result as a condition must decide what null means.
     */
    public Boolean isEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    /**
     * The ids are plain UUIDs. Nothing here checks that they match ApplicationProfile entries or
     * removes duplicates.
     */
    public List<UUID> getApplicationProfileIds() {
        return applicationProfileIds;
    }

    public void setApplicationProfileIds(List<UUID> applicationProfileIds) {
        this.applicationProfileIds = applicationProfileIds;
    }
}
