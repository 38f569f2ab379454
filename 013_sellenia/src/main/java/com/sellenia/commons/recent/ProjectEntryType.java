package com.sellenia.commons.recent;

/**
 * Where a recently used project is kept.
 */
public enum ProjectEntryType {
    FILE, CLOUD, SIDEKICK
}
