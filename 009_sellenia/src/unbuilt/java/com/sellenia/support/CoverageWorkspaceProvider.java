/*
 * Supplies workspaces to the multicore task: each createWorkspace call builds a new
 * CoverageWorkspace from the owning controller's perimeter estimator.
 */
package com.sellenia.support;

import com.sellenia.worker.MulticoreTaskWorkerWorkspaceProvider;

class CoverageWorkspaceProvider implements MulticoreTaskWorkerWorkspaceProvider<CoverageWorkspace> {
	final NeighborCoverageController owner;

	CoverageWorkspaceProvider(NeighborCoverageController controller) {
		this.owner = controller;
	}

	@Override
	public CoverageWorkspace createWorkspace() {
		return new CoverageWorkspace(owner.perimeterEstimator);
	}
}
