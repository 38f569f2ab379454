/*
 * Package-private holder that ties an owning SurveyDataManager to an index and an array of
 * weighted entries.
 */
package com.sellenia.engine;

class SlotEntry {

    final SurveyDataManager owner;

    int index;

    WeightedEntry[] entries;

    public SlotEntry(
            SurveyDataManager owner,
            int index,
            WeightedEntry[] entries) {
        this.owner = owner;
        this.index = index;
        this.entries = entries;
    }

}
