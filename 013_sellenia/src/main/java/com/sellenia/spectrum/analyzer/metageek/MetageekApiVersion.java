package com.sellenia.spectrum.analyzer.metageek;

/**
 * Versions of the Metageek API.
 */
public enum MetageekApiVersion {
    /**
     * Only VERSION1 and VERSION2 are assigned in the known hardware table.
     */
    VERSION1,
    VERSION2,
}
