/*
 * Lets the user pick a project file and merges its data into the open project. When the action
 * fires, the handler moves to the IO executor. There, getRunnableForAction shows a blocking file
 * chooser and, if a file is chosen, returns a job. The task service runs that job on the
 * heavy-work executor with weighted progress steps. The chosen file is kept in the file field,
 * which both the progress message and the job read, so getRunnableForAction must run before
 * getMessageForProgressBar. While the job runs, visualization updates are blocked, and a finally
 * step lifts the block.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.ProjectOpenTaskKeys;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.merge.AccessPointSelectionConflicException;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class FileMergeAction extends DisableableAction {

    private static final long serialVersionUID = 1L;
    final WindowContext parent;
    final ProjectService projectService;
    /**
     * Set by getRunnableForAction from the first chosen file and null until then, so
     * getMessageForProgressBar needs a prior successful choice.
     */
    File file;
    private final Executor ioOperationExecutor;
    private final Executor heavyWorkExecutor;
    private final TaskService taskService;
    private final VisualizationControl visualizationControl;
    final RecentlyUsedElementsList<FileEntry> recentlyUsedFiles;

    public FileMergeAction(WindowContext parent, ProjectService projectService, DisableableActionHelper disableableActionHelper,
                           Executor ioOperationExecutor, Executor heavyWorkExecutor, TaskService taskService,
                           VisualizationControl visualizationControl, RecentlyUsedElementsList<FileEntry> recentlyUsedFiles) {
        super(Messages.getString("FileMergeAction.Name"),
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.parent = parent;
        this.projectService = projectService;
        this.ioOperationExecutor = ioOperationExecutor;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.taskService = taskService;
        this.visualizationControl = visualizationControl;
        this.recentlyUsedFiles = recentlyUsedFiles;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            // The file chooser blocks until it is closed, so the whole flow runs on the IO
            // executor rather than on the calling thread.
            ioOperationExecutor.execute(() -> {
                Runnable runnableForAction = getRunnableForAction();
                // Null means the default folder could not be resolved or the user chose nothing,
                // and in that case no task is started.
                if (runnableForAction != null) {
                    // The weights add up to 1.0 (0.2 + 0.3 + 0.5), so finishing extraction and
                    // parsing accounts for half of the overall progress. LinkedHashMap keeps the
                    // three steps in the order they are put.
                    Map<Object, Double> taskToWheightMap = new LinkedHashMap<>();
                    taskToWheightMap.put(ProjectOpenTaskKeys.EXTRACT, 0.2);
                    taskToWheightMap.put(ProjectOpenTaskKeys.PARSE_SURVEYS, 0.3);
                    taskToWheightMap.put(ProjectOpenTaskKeys.MERGE_DATA, 0.5);
                    taskService.executeTask(ProjectOpenTaskKeys.MERGE, getMessageForProgressBar(), heavyWorkExecutor,
                            runnableForAction, taskToWheightMap);
                }
            });
        };
    }

    protected String getMessageForProgressBar() {
        // Reads the file field, so it is only valid after getRunnableForAction has returned a job.
        return MessageFormat.format(Messages.getString("FileMergeAction.progressTitleMessage"), file.getName());
    }

    protected String getTitleForProgressBar() {
        return Messages.getString("FileMergeAction.progressTitle");
    }

    protected Runnable getRunnableForAction() {
        FileChooser chooser;
        try {
            // The chooser opens in the default project saving folder and is given the recent-files
            // list. If that folder cannot be resolved, the merge is abandoned with a logged error
            // and a null result.
            chooser = FileChooserFactory.INSTANCE.createFileChooser(recentlyUsedFiles,
                    FilePathsUtil.getDefaultProjectSavingPath().toFile());
        } catch(IOException e) {
            Logger.getLogger(FileMergeAction.class).error("Failed to obtain default project folder", e);
            return null;
        }

        chooser.titleProperty().set(MessageFormat.format(Messages.getString("FileMergeAction.FileChooserTitle"),
                projectService.getCurrentProjectName()));
        chooser.addChoosableFileFilter(SelleniaFilesUtil.ESX_FILE_NAME_EXT_FILTER);
        // Blocks until the dialog closes, and an empty Optional means no selection was made.
        Optional<List<File>> files = chooser.showOpenDialogBlocking(parent);
        if (files.isPresent()) {
            // Only the first selected file is merged, and any further selections are ignored.
            file = files.get().get(0);
            return new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking is set before the merge and undone in finally, so visualization
                        // resumes whether the merge succeeds, is aborted by a conflict or fails
                        // with an IOException.
                        updateVisualizationState(true);

                        projectService.mergeData(file, Optional.of(
                                parent));

                        // The file is added to the recently used list only after mergeData returns
                        // normally, and the list is changed on the AWT thread.
                        SwingUtilitiesSellenia.runInAwtThread(() -> recentlyUsedFiles.add(new FileEntry(file)));
                    } catch (AccessPointSelectionConflicException e1) {
                        // merge aborted on an access point selection conflict, nothing to do.
                    } catch(IOException e) {
                        // An IOException is shown as an error alert carrying the exception
                        // message, built and shown on the JavaFX thread.
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            Alert alert = UIUtil.createAlert(Alert.AlertType.ERROR,
                                    Optional.of(Messages.getString("FileMergeAction.ErrorDialogTitle")), e.getMessage());
                            parent.showAlert(alert);
                        });
                    } finally {
                        updateVisualizationState(false);
                    }
                }
            };
        }
        return null;
    }

    void updateVisualizationState(boolean shouldBlock) {
        // The flag is changed later on the Swing thread through invokeLater, so it takes effect
        // after this call returns, in the order the calls were posted.
        SwingUtilities.invokeLater(() -> visualizationControl.setShouldBlockVisualizationUpdates(shouldBlock));
    }
}
