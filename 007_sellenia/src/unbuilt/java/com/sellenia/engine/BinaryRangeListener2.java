/*
 * Hands each binary range update, using the same array it received, to the wrapped consumer's
 * setRanges.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class BinaryRangeListener2 extends PlanningDataBase {
    final RangeConsumer target;

    BinaryRangeListener2(RangeConsumer target) {
        this.target = target;
    }

    public void binaryRangeUpdated(Range[] ranges) {
        target.setRanges(ranges);
    }
}
