/*
 * Interface for planning output: a per-map matrix plus a coverage value looked up by floor id.
 */
package com.sellenia.engine;

public interface PlanningResult {
	PerMapDataListener getMatrix();

    double getCoverage (long floorId);
}
