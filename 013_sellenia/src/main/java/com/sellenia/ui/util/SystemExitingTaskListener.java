/*
 * Ends the application after a task completes, but only once armed and only when the save has
 * succeeded. allowKill sets a volatile flag from the error-handling thread. taskCompleted, called
 * by the task service for any task, then checks EsxSaveUI.wasSaved and either stops ODA services
 * and exits with status 0 or only logs. All other callbacks do nothing.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskListener;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;

class SystemExitingTaskListener implements TaskListener {

    private final EsxSaveUI esxSaveUI;
    /**
     * volatile so the write in allowKill is seen by whichever thread reports task completion.
     */
    private volatile boolean shouldExitWhenTaskCompletes = false;

    public SystemExitingTaskListener(EsxSaveUI esxSaveUI) {
        this.esxSaveUI = esxSaveUI;
    }

    @Override
    public void totalUpdated(int phase, int numPhases, int progressHits, String shortInfo) {
    }

    @Override
    public void taskUpdated(Task task, int progressHits, int progressMaxHits, int counter, String message) {
    }

    @Override
    public void taskMessageUpdated(Task task, String message) {
    }

    @Override
    public void taskStarted(Task task) {
    }

    @Override
    public void taskCompleted(Task task) {
        if (shouldExitWhenTaskCompletes) {
            if (esxSaveUI.wasSaved()) {
                ODAServices.INSTANCE.stop();
                OutOfMemoryHandler.LOGGER.warn("Save succeeded, exiting application");
                System.exit(0); // NOSONAR java:S1147
            } else {
                OutOfMemoryHandler.LOGGER.warn("Save did not succeed");
            }
        }
    }

    public void allowKill() {
        this.shouldExitWhenTaskCompletes = true;
    }
}
