/*
 * Merges another project file into the open project. When triggered, the handler first checks the
 * merge licence feature. It then calls getRunnableForAction, which shows a blocking file chooser
 * and returns work only if the user picked a file; the task service runs that work under the MERGE
 * key. The work clears the radio group, blocks visualization updates while mergeData runs, and
 * adds the file to the recent list on the AWT thread. I/O failures are reported in a JavaFX error
 * alert.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.project.ProjectOpenTaskKeys;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.merge.AccessPointSelectionConflicException;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileMergeAction extends DisableableAction {

    private static final Logger log = LoggerFactory.getLogger(FileMergeAction.class);

    private final WindowContext parent;
    private final ProjectService projectService;
    private final AccessPointEditor accessPointService;
    private final TaskService taskService;
    private final VisualizationControl visualizationControl;

    /**
     * Holds the most recently picked file; it is written on the dialog side and read later by the
     * queued task, so each new pick replaces it.
     */
    private File file;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedFiles;

    public FileMergeAction(WindowContext parent,
                           ProjectService projectService,
                           AccessPointEditor accessPointService,
                           DisableableActionHelper disableableActionHelper,
                           TaskService taskService,
                           VisualizationControl visualizationControl,
                           RecentlyUsedElementsList<FileEntry> recentlyUsedFiles) {
        super(Messages.getString("FileMergeAction.Name"),
            disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrLandingScreenActive());

        this.parent = parent;
        this.projectService = projectService;
        this.accessPointService = accessPointService;
        this.taskService = taskService;
        this.visualizationControl = visualizationControl;
        this.recentlyUsedFiles = recentlyUsedFiles;
    }

    private Runnable getRunnableForAction() {
        FileChooser fileChooser;
        try {
            File startingFolder = FilePathsUtil.getDefaultProjectSavingPath().toFile();
            fileChooser = FileChooserFactory.INSTANCE.createFileChooser(recentlyUsedFiles, startingFolder);
        } catch (IOException exception) {
            log.error("Failed to obtain default project folder", exception);
            // A null result means nothing gets scheduled; eventHandler checks for it.
            return null;
        }
        // The localized title is a MessageFormat pattern, and the current project name fills its
        // first argument.
        fileChooser.titleProperty().set(
            MessageFormat.format(Messages.getString("FileMergeAction.FileChooserTitle"),
                projectService.getCurrentProjectName()));

        fileChooser.addChoosableFileFilter(SelleniaFilesUtil.ESX_FILE_NAME_EXT_FILTER);

        // This call blocks until the chooser closes; an empty Optional means the user cancelled,
        // and the method then falls through and returns null.
        Optional<List<File>> optionalFiles = fileChooser.showOpenDialogBlocking(parent);
        if (optionalFiles.isPresent()) {
            // Only the first selected file is merged, even if the chooser returned several.
            file = optionalFiles.get().get(0);

            return () -> {
                try {
                    accessPointService.clearRadioGroup();
                    // Visualization updates stay blocked while the merge changes the project data;
                    // the finally block lifts the block again on every outcome.
                    updateVisualizationState(true);
                    projectService.mergeData(file, Optional.of(parent));
                    // The recent-files entry is added only after mergeData returns normally,
                    // because any exception skips this line.
                    SwingUtilitiesSellenia.runInAwtThread(() -> recentlyUsedFiles.add(new FileEntry(file)));
                } catch (AccessPointSelectionConflicException e) {
                    // Ignore
                } catch (IOException e) {
                    // The alert is built and shown on the JavaFX thread, whichever thread the task
                    // runs on.
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        ContextAlert alert = AlertUtil.createAlert(
                            AlertType.ERROR,
                            Optional.of(Messages.getString("FileMergeAction.ErrorDialogTitle")),
                            e.getMessage()
                        );
                        parent.showAlert(alert);
                    });
                } finally {
                    // Both calls to updateVisualizationState go through invokeLater, so the
                    // unblock is queued after the earlier block and runs in that order.
                    updateVisualizationState(false);
                }
            };
        }
        return null;
    }

    private void updateVisualizationState(boolean shouldBlock) {
        SwingUtilitiesSellenia.invokeLater(() -> visualizationControl.setShouldBlockVisualizationUpdates(shouldBlock));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> {
            // The licence check comes before the file chooser, so no dialog opens when merging is
            // disabled.
            if (FeatureManager.getInstance().isDisabledWithWarning(Feature.MERGE_PROJECTS)) {
                return;
            }

            Runnable runnable = getRunnableForAction();

            if (runnable != null) {
                taskService.executeTask(ProjectOpenTaskKeys.MERGE, runnable);
            }
        };
    }
}
