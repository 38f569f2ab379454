/*
 * Wraps one estimator workspace, created at construction, for use by a single MulticoreTask
 * worker.
 */
package com.sellenia.accesspoint;

import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;

class WorkerWorkspace {
  final RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace workspace;

  public WorkerWorkspace(RadioCoveragePerimeterEstimator perimeterEstimator) {
    workspace = perimeterEstimator.createWorkspace();
  }
}
