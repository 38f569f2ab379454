package com.sellenia.sitesurvey.project.wcsimport;

/**
 * One key and name pair of a WCS page's site, building or floor list.
 */
public class Entry {
    public final String key;
    public final String name;

    public Entry(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public String toString() {
        return String.format("%s<%s, %s>", getClass().getSimpleName(), key, name);
    }
}
