package com.sellenia.worker;

/**
 * Gives each worker of a multicore task its own workspace.
 */
public interface MulticoreTaskWorkerWorkspaceProvider<WORKER_WORKSPACE> {

    /** Called once a worker; each call must give a workspace of its own. */
    WORKER_WORKSPACE createWorkspace();
}
