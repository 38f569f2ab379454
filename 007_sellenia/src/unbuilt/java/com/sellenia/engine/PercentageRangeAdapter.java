/*
 * PlanningDataBase subclass that forwards the ranges from each percentageRangeUpdated call to the
 * target's setPercentageRanges.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class PercentageRangeAdapter extends PlanningDataBase {


    
    final AbstractRangeVisualization target;

    
    PercentageRangeAdapter(AbstractRangeVisualization target) {
	this.target = target;
    }


    @Override
    public void percentageRangeUpdated(Range[] ranges) {
	target.setPercentageRanges(ranges);
    }


}
