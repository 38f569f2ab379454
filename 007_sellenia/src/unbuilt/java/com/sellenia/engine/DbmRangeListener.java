package com.sellenia.engine;

import com.sellenia.visualization.Range;

class DbmRangeListener extends PlanningDataBase {
    final AbstractRangeEvaluator owner;

    DbmRangeListener(AbstractRangeEvaluator owner) {
        this.owner = owner;
    }
    @Override
    public void dbmRangeUpdated(Range[] ranges) {
        owner.setRanges(ranges);
    }
}
