package com.sellenia.visualization.administration;

/**
 * Per-worker state whose contents are defined only by the implementation.
 */
public interface RadioCoveragePerimeterEstimator$CoverageWorkerWorkspace {

}
