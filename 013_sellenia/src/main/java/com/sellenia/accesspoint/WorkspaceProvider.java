/*
 * Gives MulticoreTask a new WorkerWorkspace on each request, built from the owning
 * CoverageUpdater's perimeter estimator.
 */
package com.sellenia.accesspoint;

import com.sellenia.worker.MulticoreTaskWorkerWorkspaceProvider;

class WorkspaceProvider implements MulticoreTaskWorkerWorkspaceProvider<WorkerWorkspace> {
  final CoverageUpdater owner;

  WorkspaceProvider(CoverageUpdater coverageUpdater) {
    this.owner = coverageUpdater;
  }

  public WorkerWorkspace createWorkspace() {
    return new WorkerWorkspace(owner.perimeterEstimator);
  }
}
