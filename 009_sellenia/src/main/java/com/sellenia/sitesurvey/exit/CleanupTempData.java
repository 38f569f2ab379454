/*
 * Exit step that closes the project from the AWT thread inside an AtomicOperation. The operation
 * is completed, and done runs, only after the project service calls back.
 */
package com.sellenia.sitesurvey.exit;

import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

public class CleanupTempData implements ApplicationExitCommand {

    private final ProjectService projectService;

    public CleanupTempData(ProjectService projectService) {
        this.projectService = projectService;
    }

    @Override
    public void exit(Runnable done) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            AtomicOperation op = AtomicOperation.start();
            // Completion is posted back onto the AWT thread, so op.complete() and done run there
            // whichever thread projectService calls back on.
            projectService.close(() -> SwingUtilitiesSellenia.runInAwtThread(() -> {
                op.complete();
                done.run();
            }));
        });
    }
}
