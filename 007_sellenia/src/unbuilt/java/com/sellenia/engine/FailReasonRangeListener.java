/*
 * Overrides the fail-reason range callback to forward each new range array to the
 * FailReasonVisualization given at construction.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class FailReasonRangeListener extends PlanningDataBase {
	final FailReasonVisualization target;

	FailReasonRangeListener(FailReasonVisualization vis) {
		this.target = vis;
	}

	@Override
	public void failReasonRangeUpdated(Range[] ranges) {
		target.setRanges(ranges);
	}
}
