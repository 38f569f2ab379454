/*
 * Overrides the data-rate range callback to forward each new range array to the
 * SwitchRangeEvaluator given at construction.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class DataRateRangeListener extends PlanningDataBase {
    final SwitchRangeEvaluator target;

    DataRateRangeListener(SwitchRangeEvaluator vis) {
        this.target = vis;
    }

    @Override
    public void dataRateRangeUpdated(Range[] ranges) {
        target.setRanges(ranges);
    }
}
