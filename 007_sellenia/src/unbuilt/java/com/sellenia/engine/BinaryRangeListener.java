package com.sellenia.engine;

import com.sellenia.visualization.Range;

/**
 * Forwards only binary range updates to the owner. Other kinds are ignored.
 */
class BinaryRangeListener extends PlanningDataBase {
    final AbstractCalculatorWithRangeListener target;

    BinaryRangeListener(AbstractCalculatorWithRangeListener owner) {
        target = owner;
    }
    @Override
    public void binaryRangeUpdated(Range[] ranges) {
        target.setRanges(ranges);
    }
}
