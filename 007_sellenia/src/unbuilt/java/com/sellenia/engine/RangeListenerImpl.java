/*
 * Range listener that passes each updated count range array, unchanged, to its owner's
 * updateRanges.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class RangeListenerImpl extends PlanningDataBase {

    RangeListenerImpl(RangeAwareSubsystem owner) {
        super();
        this.owner = owner;
    }

    final RangeAwareSubsystem owner;

    @Override
    public void countRangeUpdated(Range[] ranges) {
        owner.updateRanges(ranges);
    }
}
