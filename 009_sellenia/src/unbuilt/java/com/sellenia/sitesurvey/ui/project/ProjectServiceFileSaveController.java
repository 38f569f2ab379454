/*
 * Saves the current project to the file chosen through FileWriteController, then records that file
 * among the recently used projects. The save runs on the calling thread. The list update, the
 * callback and the schema flag reset are queued onto the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.LocalProjectEntry;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.ui.file.FileWriteController;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProjectServiceFileSaveController extends FileWriteController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectServiceFileSaveController.class);
    private final ProjectService service;
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;

    public ProjectServiceFileSaveController(
            ProjectService service,
            RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {
        this.service = service;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }

    @Override
    public boolean write(Optional<Consumer<Boolean>> callback) {
        File file = getSelectedFile();
        // saved is not declared here, so it comes from the base class; it holds the result of this
        // save before the method returns.
        saved = service.saveProject(file);
        if (saved) {
            LOGGER.info("Files have been written successfully");
            // On success, these run later on the JavaFX thread in this order: add the recent
            // entry, send TRUE to the callback, clear the schema-upgraded flag. The method may
            // return before any of them has run.
            JavaFXUtil.runLaterInJfxThread(() -> {
                recentlyUsedProjects.add(new LocalProjectEntry(file));
                callback.ifPresent(c -> c.accept(Boolean.TRUE));
                service.getCurrentProjectInformation().setSchemaUpgraded(false);
            });
        } else {
            LOGGER.error("File write failed.");
            // On failure, only the callback is notified, with FALSE; an empty callback makes the
            // queued task do nothing.
            JavaFXUtil.runLaterInJfxThread(() -> callback.ifPresent(c -> c.accept(Boolean.FALSE)));
        }
        return saved;
    }

}
