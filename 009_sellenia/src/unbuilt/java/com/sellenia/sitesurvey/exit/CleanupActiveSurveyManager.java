package com.sellenia.sitesurvey.exit;

import com.sellenia.support.ActiveSurveyManager;

/**
 * Exit step that cleans up the active survey manager. Because done runs in finally, the next step
 * runs even if cleanup throws, while the exception still reaches the caller.
 */
public class CleanupActiveSurveyManager implements ApplicationExitCommand {

    private final ActiveSurveyManager activeSurveyManager;

    public CleanupActiveSurveyManager(ActiveSurveyManager activeSurveyManager) {
        this.activeSurveyManager = activeSurveyManager;
    }

    @Override
    public void exit(Runnable done) {
        try {
            activeSurveyManager.cleanup();
        } finally {
            done.run();
        }
    }

}
