/*
 * Handles an application exception in two caller-driven steps. recover logs the event and passes
 * the parent window and project service to ErrorUtils.exportDebugData. cleanUp replaces the
 * current project with a new one on its own named thread, so the caller does not wait for it.
 */
package com.sellenia.ui.util;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;

import org.apache.log4j.Logger;

public class ProjectRecoveryHandler {

	private static final Logger LOGGER = Logger.getLogger(ProjectRecoveryHandler.class);
	
	private final ProjectService projectService;
	private final WindowContext parent;

	public ProjectRecoveryHandler(WindowContext parent, SiteSurveyApplication application) {
		this.projectService = application.getProjectService();
		this.parent = parent;
	}
	
	public void recover() {

		LOGGER.info("Starting data recovery on exception");

		ErrorUtils.exportDebugData(parent, projectService);
	}
	
	public void cleanUp() {
		// This starts a plain thread, not a daemon or pooled one, so any exception it throws is
		// not reported back to the caller.
		new Thread(() -> projectService.newProject(Optional.empty()), "CLEAN_UP_AFTER_EXCEPTION").start();
	}
}
