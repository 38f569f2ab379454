/*
 * Closes the project and marks the application closed, but only when every supplied check passes.
 * perform hands the checks to CheckExecutor with a callback. When the callback reports success, it
 * closes the project first and then queues the closed flag onto the JavaFX thread. When any check
 * fails, nothing happens.
 */
package com.sellenia.sitesurvey.exit;

import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CheckExecutor;
import com.sellenia.sitesurvey.ui.project.ProjectUIService;
import com.sellenia.ui.javafx.JavaFXUtil;

public class ApplicationCloseRequest {
    
    private final ProjectUIService projectUiService;
    private final ApplicationClosedState applicationClosedState;
    private final Check[] checks;

    public ApplicationCloseRequest(ProjectUIService projectUiService, 
            ApplicationClosedState applicationClosedState,
            Check...checks) {
        this.applicationClosedState = applicationClosedState;
        this.checks = checks;
        this.projectUiService = projectUiService;
    }
    
    public void perform() {
        CheckExecutor.passesAllChecks(checks, passed -> {
            if (passed) {
                projectUiService.closeProject();
                JavaFXUtil.runLaterInJfxThread(() -> applicationClosedState.setApplictionClosed(true));
            }
        });
    }
}
