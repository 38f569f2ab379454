package com.sellenia.engine;

import com.sellenia.visualization.Range;

class StrongestApRangeListener extends PlanningDataBase {
    final StrongestApEvaluator owner;

    StrongestApRangeListener(StrongestApEvaluator owner) {
        this.owner = owner;
    }
    @Override
    public void strongestAPRangeUpdated(Range[] ranges) {
        owner.setRanges(ranges);
    }
}
