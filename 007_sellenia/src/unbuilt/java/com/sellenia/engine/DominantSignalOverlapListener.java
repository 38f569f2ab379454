/*
 * Planning data listener that forwards dominant-signal overlap coverage levels to its owning
 * visualization, which turns them into display ranges.
 */
package com.sellenia.engine;

import com.sellenia.visualization.LocationCoverageLevels;

class DominantSignalOverlapListener extends PlanningDataBase {
	final DominantSignalOverlapVisualization owner;

	DominantSignalOverlapListener(DominantSignalOverlapVisualization owner) {
		this.owner = owner;
	}

	@Override
	public void dominantSignalOverlapRangeUpdated(LocationCoverageLevels levels) {
		owner.updateRanges(levels);
	}
}
