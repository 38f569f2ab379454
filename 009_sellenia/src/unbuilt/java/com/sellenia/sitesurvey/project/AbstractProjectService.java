/*
 * Base for project services that creates one closing-hook helper in its constructor and passes
 * hook registration and removal to it; subclasses reach the same helper through the protected
 * getter. The two-argument open forwards to the three-argument overload with a new problem set.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.ui.dialog.WindowContext;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public abstract class AbstractProjectService implements ProjectService {

    private final ProjectClosingHookHelper projectClosingHookManager;

    protected AbstractProjectService() {
        projectClosingHookManager = new ProjectClosingHookHelper();
    }

    @Override
    public void openProjectFile(Optional<WindowContext> windowContext, File file)
            throws IOException, InvalidProjectFormatException {

        // The set is local to this call and is neither returned nor stored, so callers of this
        // form never see the problems collected.
        final Set<String> problems = new HashSet<>();
        openProjectFile(windowContext, file, problems);
    }

    @Override
    public void addProjectClosingHook(ProjectClosingHook hook) {
        projectClosingHookManager.addClosingHook(hook);
    }

    @Override
    public void removeProjectClosingHook(ProjectClosingHook hook) {
        projectClosingHookManager.removeClosingHook(hook);
    }

    protected ProjectClosingHookHelper getProjectClosingHookManager() {
        return projectClosingHookManager;
    }

}
