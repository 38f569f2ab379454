package com.sellenia.ui.util;

import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskListener;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;

/**
 * A task listener that waits for any task to complete. Once one is received after allowKill(), the
 * system is exited if the EsxSaveUI is in a saved state.
 */
class SystemExitingTaskListener implements TaskListener {

    private final EsxSaveUI esxSaveUI;
    /**
     * Volatile because allowKill() and taskCompleted() may run on different threads.
     */
    private volatile boolean shouldExitWhenTaskCompletes = false;

    public SystemExitingTaskListener(EsxSaveUI esxSaveUI) {
        this.esxSaveUI = esxSaveUI;
    }

    @Override
    public void taskStarted(Task task) {
        // no-op, we only care for any task to complete
    }

    @Override
    public void taskCompleted(Task task) {
        // Completions are ignored until allowKill(). After that, every completion checks the save
        // state.
        if (shouldExitWhenTaskCompletes) {
            if (esxSaveUI.wasSaved()) {
                // stop the usage of the ODA services
                ODAServices.INSTANCE.stop();

                OutOfMemoryHandler.LOGGER.warn("Save succeeded, exiting application");
                // Exits with status 0 even though the application is recovering from an OOM.
                System.exit(0);
            } else {
                OutOfMemoryHandler.LOGGER.warn("Save did not succeed");
            }

        }
    }
    
    public void allowKill() {
        shouldExitWhenTaskCompletes = true;
    }

}
