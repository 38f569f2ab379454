/*
 * Defines a tag key by three strings (key, description and vendor) on top of Base. Nothing
 * enforces non-null values or uniqueness of key across instances. Tag objects hold a tagKeyId UUID
 * rather than a TagKey reference.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): TagKey.
 */
public class TagKey extends Base {
    private String key;
    private String description;
    private String vendor;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
