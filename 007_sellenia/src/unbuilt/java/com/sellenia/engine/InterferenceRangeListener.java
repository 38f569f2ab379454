/*
 * Planning data listener that passes each interference range update directly to its
 * RangeVisualization owner's setRanges.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class InterferenceRangeListener extends PlanningDataBase {
	final RangeVisualization owner;

	InterferenceRangeListener(RangeVisualization rv) {
		this.owner = rv;
	}

	@Override
	public void interferenceRangeUpdated(Range[] ranges) {
		owner.setRanges(ranges);
	}
}
