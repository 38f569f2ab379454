/*
 * Exit step that shuts down the active survey controller and then continues the exit chain through
 * the given runnable.
 */
package com.sellenia.sitesurvey.exit;

import com.sellenia.accesspoint.ActiveSurveyController;

public class CleanupActiveSurveyManager implements ApplicationExitCommand {

	private final ActiveSurveyController activeSurveyManager;

	public CleanupActiveSurveyManager(ActiveSurveyController activeSurveyManager) {
		this.activeSurveyManager = activeSurveyManager;
	}

    @Override
	public void exit(Runnable runnable) {
		// The finally block runs the next step even if shutdown throws; the exception still
		// propagates afterwards.
		try {
			activeSurveyManager.shutdown();
		} finally {
			runnable.run();
		}
		
	}
}
