/*
 * Wraps one CoverageWorkerWorkspace made by the given perimeter estimator at construction; the
 * provider builds a new one each time the multicore task asks.
 */
package com.sellenia.support;

import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace;

class CoverageWorkspace {
	final CoverageWorkerWorkspace workspace;

	public CoverageWorkspace(RadioCoveragePerimeterEstimator perimeterEstimator) {
		this.workspace = perimeterEstimator.createWorkspace();
	}
}
