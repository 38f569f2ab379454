package com.sellenia.tracking;

/**
 * An indexed collection of score lookups.
**/

public interface ScoreSource {
    public int size();
    /**
     * size() bounds the indexes used with getMeasurement.
     */
    public ScoreLookup getMeasurement(int index);
}
