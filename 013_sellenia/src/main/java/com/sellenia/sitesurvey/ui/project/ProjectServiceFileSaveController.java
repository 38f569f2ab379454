/*
 * Saves the current project to the file picked through the inherited file-write flow, records it
 * as a recently used project on success, and reports the outcome to an optional callback. The save
 * itself runs on the calling thread. The recent-list update runs on the Swing event thread, and
 * the JavaFX callback is queued only from within that Swing task.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.LocalProjectEntry;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.XrayTraceBuilder;
import com.sellenia.ui.file.FileWriteController;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public final class ProjectServiceFileSaveController extends FileWriteController {
    private static final Logger LOGGER = Logger.getLogger(ProjectServiceFileSaveController.class);

    private final ProjectService service;

    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;

    public ProjectServiceFileSaveController(ProjectService service,
                                            RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {
        this.service = service;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }

    @Override
    public boolean write(Optional<Consumer<Boolean>> callback, Optional<XrayTraceBuilder> traceBuilder) {
        final File file = getSelectedFile();
        // The result is stored in the inherited saved field as well as returned, so the superclass
        // state and the caller see the same outcome.
        saved = service.saveProject(file, traceBuilder);
        if (saved) {
            LOGGER.info("Files have been written successfully");
            // The JavaFX callback is queued only after the recent-list add has run, so a success
            // callback always runs after the new entry is in the list.
            SwingUtilities.invokeLater(
                    () -> {
                        recentlyUsedProjects.add(new LocalProjectEntry(file));
                        JavaFXUtil.runLaterInJfxThread(() -> callback.ifPresent(c -> c.accept(Boolean.TRUE)));
                    }
            );
        }
        else {
            LOGGER.error("File write failed.");
            // On failure the recent list is left untouched. With an empty callback, the log entry
            // is the only trace of the failure.
            JavaFXUtil.runLaterInJfxThread(() -> callback.ifPresent(c -> c.accept(Boolean.FALSE)));
        }
        return saved;
    }

}
