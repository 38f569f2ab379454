/*
 * Planning data listener that forwards each distance range update straight to its
 * DistanceVisualization owner's setRanges.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

class DistanceRangeListener extends PlanningDataBase {
	final DistanceVisualization owner;

	DistanceRangeListener(DistanceVisualization owner) {
		this.owner = owner;
	}

	@Override
	public void distanceRangeUpdated(Range[] ranges2) {
		owner.setRanges(ranges2);
	}
}
