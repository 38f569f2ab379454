package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): TagKey.
 */
public class TagKey extends Base {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
