/*
 * Coordinates saving a project to an .esx file, either to the current file, to a user-chosen file,
 * or by flushing to the working folder. Each entry point first asks the sanity Check for
 * permission. If the check refuses, the optional andThen callback receives false on the JavaFX
 * thread. Writes run as "SAVE" tasks on the supplied executor through TaskService. The actual
 * writing goes through one shared FileWriteController, whose selected file and error message are
 * later read by wasSaved and reportError. Failures end in an HTML error dialog that offers to
 * export debug data.
 */
package com.sellenia.sitesurvey.ui.project;

import static com.sellenia.locale.Messages.getString;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.XrayTraceBuilder;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.file.FileWriteController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.util.ErrorUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class EsxSaveUI {

    private static final Logger LOG = Logger.getLogger(EsxSaveUI.class);

    /**
     * This single controller serves every save. Its selected file, saved flag and error message
     * are left over from the most recent write.
     */
    final FileWriteController controller;
    private final Check sanityCheck;
    final WindowContext parent;
    private final Executor executor;
    private final TaskService taskService;
    final ProjectService projectService;
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedFiles;

    /**
     * The controller is built here from the project service and the recent-files list, with its
     * extension fixed to "esx".
     */
    public EsxSaveUI(WindowContext parent, ProjectService projectService,
            final ExecutorService executor, Check sanityCheck,
            TaskService taskService, RecentlyUsedElementsList<ProjectEntry> recentlyUsed) {
        this.parent = parent;
        this.executor = executor;
        this.projectService = projectService;
        this.controller = createProjectFileSaveController(projectService, recentlyUsed);
        this.sanityCheck = sanityCheck;
        this.taskService = taskService;
        this.recentlyUsedFiles = recentlyUsed;
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    /**
     * Saves to the file ProjectService currently holds, without asking the user. The title is
     * shown for the background task.
     */
    public void save(Optional<Consumer<Boolean>> andThen, String title, Optional<XrayTraceBuilder> xrayTraceBuilder) {
        LOG.info("Saving of project has been initiated..");
        sanityCheck.allowsToProceed(continueSaving -> {
            if (continueSaving) {
                LOG.info("Sanity checks have been completed");
                File currentFile = projectService.getCurrentFile();
                write(currentFile, andThen, title, xrayTraceBuilder);
            } else {
                JavaFXUtil.runLaterInJfxThread(() -> andThen.ifPresent(c -> c.accept(Boolean.FALSE)));
            }
        });
    }

    /**
     * Writes the project into the working folder instead of a chosen file. The result of
     * flushToWorkingFolder is passed to andThen on the JavaFX thread.
     */
    public void flushProjectToWorkingDirectory(Optional<Consumer<Boolean>> andThen, String title, Optional<XrayTraceBuilder> xrayTraceBuilder) {
        sanityCheck.allowsToProceed(continueSaving -> {
            if (continueSaving) {
                taskService.executeTask("SAVE", title, executor, () -> {
                    // status starts as false, so if flushToWorkingFolder throws, the finally block
                    // still reports false to andThen.
                    boolean status = false;
                    try {
                        status = projectService.flushToWorkingFolder(xrayTraceBuilder);
                        if (!status) {
                            reportError();
                        }
                    } finally {
                        // done flushing.
                        boolean finalStatus = status;
                        JavaFXUtil.runLaterInJfxThread(() -> andThen.ifPresent(c -> c.accept(finalStatus)));
                    }
                }, Collections.emptyMap());
            } else {
                JavaFXUtil.runLaterInJfxThread(() -> andThen.ifPresent(c -> c.accept(Boolean.FALSE)));
            }
        });
    }

    /**
     * Asks the user for a target file before writing. The chooser opens in the default project
     * saving path and suggests the current project name.
     */
    public void saveAs(Optional<Consumer<Boolean>> andThen, Optional<XrayTraceBuilder> xrayTraceBuilder) {
        LOG.info("Saving of project has been initiated..");
        sanityCheck.allowsToProceed(continueSaving -> {
            if (continueSaving) {
                LOG.info("Sanity checks have been completed");
                try {
                    FileChooser fileChooser = FileChooserFactory.INSTANCE.createProjectFileChooser(
                            recentlyUsedFiles,
                            FilePathsUtil.getDefaultProjectSavingPath().toFile(),
                            projectService.getCurrentProjectName()
                            );
                    fileChooser.titleProperty().set(getString("FileSaveUI.DialogTitle"));
                    fileChooser.addChoosableFileFilter(SelleniaFilesUtil.ESX_FILE_NAME_EXT_FILTER);
                    // Only the esx filter is offered, so the dialog cannot switch to showing all
                    // files.
                    fileChooser.setAcceptAllFileFilterUsed(false);
                    // The dialog result is handled on the Swing event thread. A cancelled or empty
                    // selection therefore calls andThen with false on that thread, not on the
                    // JavaFX thread that the other paths use.
                    fileChooser.showSaveDialog(parent, (list) -> SwingUtilities.invokeLater(() -> {
                            if (list.isPresent() && !list.get().isEmpty()) {
                                // Only the first selected file is used, even if the chooser
                                // returns several.
                                File selectedFile = list.get().get(0);
                                write(selectedFile, andThen, getString("FileSaveUI.SaveTaskTitle0"), xrayTraceBuilder);
                            } else {
                                if (andThen.isPresent()) {
                                    andThen.get().accept(false);
                                }
                            }
                        }));
                } catch (IOException e) {
                    LOG.error("Unable to initiate saving dialog "+e);
                }
            } else {
                JavaFXUtil.runLaterInJfxThread(() -> andThen.ifPresent(c -> c.accept(Boolean.FALSE)));
            }
        });
    }

    /**
     * Shared by save and saveAs. The file is stored on the controller first, so the writability
     * check and the task that follows both act on it.
     */
    private void write(File selectedFile, Optional<Consumer<Boolean>> andThen, String title, Optional<XrayTraceBuilder> xrayTraceBuilder) {
        controller.setSelectedFile(selectedFile);
        if (controller.canWriteToSelectedFile()) {
            taskService.executeTask("SAVE", title, executor, new Runnable() {
                @Override
                public void run() {
                    try {
                        // andThen is passed into controller.write rather than invoked here, so on
                        // this path its result reaches the caller through the controller. A false
                        // return additionally shows the error dialog.
                        if (!controller.write(andThen, xrayTraceBuilder)) {
                            reportError();
                        }
                    } catch (Throwable e) {
                        JavaFXUtil.runLaterInJfxThread(() -> andThen.ifPresent(c -> c.accept(Boolean.FALSE)));
                        throw e;
                    }
                }
            }, Collections.emptyMap());

        } else {
            // A file that cannot be written is refused before any task starts. The dialog then
            // shows the controller's error message, or the generic text if there is none.
            reportError();
            JavaFXUtil.runLaterInJfxThread(() -> andThen.ifPresent(c -> c.accept(Boolean.FALSE)));
        }
    }

    private static FileWriteController createProjectFileSaveController(ProjectService projectService, RecentlyUsedElementsList<ProjectEntry> recentlyUsedFiles) {
        FileWriteController controller = new ProjectServiceFileSaveController(projectService, recentlyUsedFiles);
        controller.setExtension("esx");
        return controller;
    }

    /**
     * Reflects only the last write attempted through the shared controller.
     */
    public boolean wasSaved() {
        return controller.isSaved();
    }

    /**
     * The dialog is built and shown on the JavaFX thread, so this method can be called from the
     * save task's worker thread.
     */
    public void reportError() {
        JavaFXUtil.runLaterInJfxThread(new Runnable() {
            @Override
            public void run() {
                String title = getString("AbstractFileSaveOperations.errorDialogTitle");
                StringBuilder message = new StringBuilder();
                message.append("<html>");
                // A null error message from the controller falls back to the generic
                // unable-to-save text.
                if (controller.getErrorMessage() == null) {
                    message.append(getString("AbstractFileSaveOperations.UnableToSaveData"));
                } else {
                    message.append(controller.getErrorMessage());
                }
                message.append("<br/><br/>");
                message.append(getString("AbstractFileSaveOperations.SaveDebugData"));
                message.append("</html>");
                // The message is wrapped in html tags because it is rendered in a 600 by 400 web
                // view alert.
                Alert alert = UIUtil.createAlertWithWebView(AlertType.ERROR, Optional.of(title), message.toString(), 600, 400);
                ButtonType closeButton = new ButtonType(getString("AbstractFileSaveOperations.Close"));
                ButtonType saveDebugEssButton = new ButtonType(getString("AbstractFileSaveOperations.Export"));
                alert.getButtonTypes().setAll(closeButton, saveDebugEssButton);
                Optional<ButtonType> result = parent.showAlert(alert);
                // Buttons are matched by identity against the instance created above, so only the
                // Export button triggers exportDebugData.
                if (result.isPresent() && result.get() == saveDebugEssButton) {
                    ErrorUtils.exportDebugData(parent, projectService);
                }
            }
        });
    }

}
