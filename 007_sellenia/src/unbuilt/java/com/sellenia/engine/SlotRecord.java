/*
 * Holds a density estimate and an index for a SurveyDataManager; getCount returns the index, which
 * is -1 with a null density until set.
 */
package com.sellenia.engine;

class SlotRecord implements DensityProvider {
    int index;
    DensityEstimate result;

    final SurveyDataManager owner;

    SlotRecord(SurveyDataManager owner) {
        this.owner = owner;
        index = -1;
        result = null;
    }

    public DensityEstimate getDensity() {
        return result;
    }

    public int getCount() {
        return index;
    }
}
