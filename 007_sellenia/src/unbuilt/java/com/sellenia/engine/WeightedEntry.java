/*
 * Package-private holder that ties an owning SurveyDataManager to an index and a single weighted
 * value.
 */
package com.sellenia.engine;

class WeightedEntry {

    final SurveyDataManager owner;

    int index;

    WeightedValue value;

    public WeightedEntry(
            SurveyDataManager owner,
            int index,
            WeightedValue value) {
        this.owner = owner;
        this.index = index;
        this.value = value;
    }

}
