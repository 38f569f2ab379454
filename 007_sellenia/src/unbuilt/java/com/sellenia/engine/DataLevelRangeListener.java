/*
 * Hands each data-level range update, using the same array it received, to the wrapped smoothed
 * scan count visualization's setRanges.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class DataLevelRangeListener extends PlanningDataBase {
    final SmoothedScanCountVisualization target;

    DataLevelRangeListener(SmoothedScanCountVisualization target) {
        this.target = target;
    }

    public void dataLevelRangeUpdated(Range[] ranges) {
        target.setRanges(ranges);
    }
}
