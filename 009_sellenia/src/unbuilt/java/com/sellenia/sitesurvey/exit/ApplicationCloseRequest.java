/*
 * Closes the current project without ending the application, but only after every check passes. It
 * then marks the shared closed state as true on the JavaFX thread. When a check fails nothing
 * happens, and no callback reports that outcome.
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

    public ApplicationCloseRequest(ProjectUIService projectUiService, ApplicationClosedState applicationClosedState, Check... checks) {
        this.applicationClosedState = applicationClosedState;
        this.checks = checks;
        this.projectUiService = projectUiService;
    }


    public void perform(){
        CheckExecutor.passesAllChecks(checks, passed -> {
            if (passed) {
                projectUiService.closeProject();
                // The flag is set in a queued task, so it flips after closeProject has returned.
                // JavaFX property listeners then fire on the JavaFX thread.
                JavaFXUtil.runLaterInJfxThread(() -> applicationClosedState.setApplicationClosed(true));
            }
        });
    }
}
