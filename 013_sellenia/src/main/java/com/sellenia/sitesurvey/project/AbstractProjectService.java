/*
 * Base for project services that keeps one closing-hook helper per instance and passes hook
 * registration and removal on to it. The two-argument file open calls the three-argument overload
 * with a fresh empty set, and subclasses reach the same helper through the protected getter.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.ui.dialog.WindowContext;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Optional;

public abstract class AbstractProjectService implements ProjectService {
    private final ProjectClosingHookHelper projectClosingHookManager = new ProjectClosingHookHelper();

    @Override
    public void openProjectFile(Optional<WindowContext> windowContext, File projectFileOrRootDirectory) throws IOException, InvalidProjectFormatException {
        // A new empty HashSet is created on every call, so each open starts with its own set
        // rather than one kept on the service.
        this.openProjectFile(windowContext, projectFileOrRootDirectory, new HashSet<>());
    }

    @Override
    public void addprojectClosingHook(ProjectClosingHook hook) {
        this.projectClosingHookManager.addClosingHook(hook);
    }

    @Override
    public void removeprojectClosingHook(ProjectClosingHook hook) {
        this.projectClosingHookManager.removeClosingHook(hook);
    }

    protected ProjectClosingHookHelper getProjectClosingHookManager() {
        return projectClosingHookManager;
    }

}
