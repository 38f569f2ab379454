/*
 * Exports debug data for the current project after an exception, then replaces it with a new empty
 * project. recover and cleanUp are separate calls. cleanUp runs on its own named thread, so its
 * caller returns before the new project is created.
 */
package com.sellenia.ui.util;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectRecoveryHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectRecoveryHandler.class);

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

    /**
     * After an exception has been recovered, proceed with a fresh project
     */
    public void cleanUp() {
        // Starts a new thread on every call; newProject receives Optional.empty().
        new Thread(() -> projectService.newProject(Optional.empty()), "CLEAN_UP_AFTER_EXCEPTION").start();
    }
}
