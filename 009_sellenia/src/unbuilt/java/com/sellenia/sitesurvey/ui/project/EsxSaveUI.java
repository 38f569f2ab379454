/*
 * Runs the project save, save-as and working-folder flush flows, each gated by an asynchronous
 * sanity check. Once the check passes, save and saveAs both go through write. write may ask the
 * user to confirm saving a project whose schema was upgraded, then points the file write
 * controller at the target and runs the write as a background "SAVE" task. Failures open an error
 * dialog that offers to export debug data. The optional finished callback receives true or false.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.writer.ProjectWriter;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.file.FileWriteController;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.util.ErrorUtils;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsxSaveUI {

    private static final Logger LOG = LoggerFactory.getLogger(EsxSaveUI.class);
    /**
     * Created in the constructor for the esx extension. It holds the selected target file,
     * performs the write, and keeps the saved state and the last error message read by wasSaved
     * and reportError.
     */
    private final FileWriteController controller;
    private final Check sanityCheck;
    private final WindowContext parent;
    private final TaskService taskService;
    private final ProjectService projectService;
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedFiles;
    /**
     * The constructor does not set this. It stays null until setCloudStorageAction is called, and
     * it is only passed to the local-or-cloud prompt in saveAs.
     */
    private CloudStorageAction cloudStorageAction;


    public EsxSaveUI(WindowContext parent, ProjectService projectService, Check sanityCheck,
                     TaskService taskService, RecentlyUsedElementsList<ProjectEntry> recentlyUsedFiles) {
        this.parent = parent;
        this.projectService = projectService;
        this.controller = createProjectFileSaveController(projectService, recentlyUsedFiles);
        this.sanityCheck = sanityCheck;
        this.taskService = taskService;
        this.recentlyUsedFiles = recentlyUsedFiles;
    }

    /**
     * Performs 'Save' command with taking into account sanity checks.
     */
    public void save(Optional<Consumer<Boolean>> finishedCallback, String taskTitle) {
        LOG.info("Saving of project has been initiated..");
        // allowsToProceed answers through a callback, so the save continues only inside this
        // lambda. save always targets the project's current file, with no file dialog.
        sanityCheck.allowsToProceed(canProceed -> {
            if (canProceed) {
                LOG.info("Sanity checks have been completed");
                write(this.projectService.getCurrentFile(), finishedCallback, taskTitle);
            } else {
                // callback is assumed to be called from the JFX thread
                JavaFXUtil.runLaterInJfxThread(() -> finishedCallback.ifPresent(c -> c.accept(false)));
            }
        });
    }

    /**
     * Writes the project to the working folder without a file choice or the migration
     * confirmation. A false result from the service opens the error dialog and is then also passed
     * to the callback.
     */
    public void flushProjectToWorkingDirectory(Optional<Consumer<Boolean>> finishedCallback, String taskTitle) {
        sanityCheck.allowsToProceed(canProceed -> {
            if (canProceed) {
                taskService.executeTask("SAVE", () -> {
                    try {
                        boolean result = projectService.flushToWorkingFolder();
                        if (!result) {
                            reportError();
                        }
                        JavaFXUtil.runLaterInJfxThread(() -> finishedCallback.ifPresent(c -> c.accept(result)));
                    } catch (Throwable e) {
                        JavaFXUtil.runLaterInJfxThread(() -> finishedCallback.ifPresent(c -> c.accept(false)));
                        throw e;
                    }
                });
            } else {
                // callback is assumed to be called from the JFX thread
                JavaFXUtil.runLaterInJfxThread(() -> finishedCallback.ifPresent(c -> c.accept(false)));
            }
        });
    }

    /**
     * Performs 'Save As...' command with taking into account sanity checks.
     * Action will always use UI prompt.
     */
    public void saveAs(Optional<Consumer<Boolean>> finishedCallback) {
        LOG.info("Saving of project has been initiated..");
        sanityCheck.allowsToProceed(canProceed -> {
            if (canProceed) {
                LOG.info("Sanity checks have been completed");
                // The dialog work is wrapped in a Runnable so it can either run at once or be
                // handed to the local-or-cloud prompt.
                Runnable action = () -> {
                    try {
                        // The chooser opens in the default project saving folder, given the
                        // current project name. It offers only the ESX filter because the
                        // accept-all filter is turned off.
                        FileChooser fileChooser = FileChooserFactory.INSTANCE.createProjectFileChooser(
                                this.recentlyUsedFiles,
                                FilePathsUtil.getDefaultProjectSavingPath().toFile(),
                                this.projectService.getCurrentProjectName());
                        fileChooser.titleProperty().set(Messages.getString("FileSaveUI.DialogTitle"));
                        fileChooser.addChoosableFileFilter(SelleniaFilesUtil.ESX_FILE_NAME_EXT_FILTER);
                        fileChooser.setAcceptAllFileFilterUsed(false);

                        fileChooser.showSaveDialog(parent, files -> {
                            // A cancelled dialog or an empty selection reports false. Otherwise
                            // only the first selected file is written.
                            if (!files.isPresent() || files.get().isEmpty()) {
                                if (finishedCallback.isPresent()) {
                                    finishedCallback.get().accept(Boolean.FALSE);
                                }
                            } else {
                                write(files.get().get(0), finishedCallback, Messages.getString("FileSaveUI.SaveTaskTitle0"));
                            }
                        });
                    } catch (IOException e) {
                        // When the chooser cannot be created, the failure is only logged and
                        // finishedCallback is not invoked on this path.
                        LOG.error("Unable to initiate saving dialog " + e);
                    }
                };
                // The local-or-cloud prompt appears only when no caller waits for a result and the
                // compatible-write property is off. If a callback is present or the property is
                // set, the file dialog opens directly.
                if (!finishedCallback.isPresent() && !ProjectWriter.CISCO_COMPATIBLE_WRITE_PROPERTY.get()) {
                    LocalOrCloudPromptView.show(parent, action, cloudStorageAction, true);
                } else {
                    action.run();
                }
            } else {
                finishedCallback.ifPresent(c -> c.accept(false));
            }
        });
    }

    private void write(File currentFile, Optional<Consumer<Boolean>> finishedCallback, String taskTitle) {

        // Declining the confirmation for an upgraded schema stops before the controller is touched
        // and reports false.
        if (isSchemaUpgraded() && !confirmMigrationDialog(parent)) {
            finishedCallback.ifPresent(c -> c.accept(Boolean.FALSE));
            return;
        }

        // The target must be selected first, because canWriteToSelectedFile checks the selected
        // file.
        controller.setSelectedFile(currentFile);
        boolean canWrite = controller.canWriteToSelectedFile();
        if (canWrite) {
            // The write runs as a background task. controller.write receives the callback, and a
            // false return also opens the error dialog.
            taskService.executeTask("SAVE", () -> {
                try {
                    if (!controller.write(finishedCallback)) {
                        reportError();
                    }
                } catch (Throwable e) {
                    JavaFXUtil.runLaterInJfxThread(() -> finishedCallback.ifPresent(c -> c.accept(Boolean.FALSE)));
                    throw e;
                }
            });
        } else {
            // If the target cannot be written, the error dialog is queued on the JavaFX thread and
            // false is reported straight away.
            reportError();
            // callback is assumed to be called from the JFX thread
            finishedCallback.ifPresent(c -> c.accept(Boolean.FALSE));
        }
    }

    public void setCloudStorageAction(CloudStorageAction cloudStorageAction) {
        this.cloudStorageAction = cloudStorageAction;
    }

    private boolean isSchemaUpgraded() {
        return this.projectService.getCurrentProjectInformation().isSchemaUpgraded();
    }

    /**
     * Returns true without asking when the compatible-write property is set. Otherwise it blocks
     * the caller until the dialog, shown on the JavaFX thread, is closed. It returns true only
     * when the second button is chosen; the first button or a dismissal gives false.
     */
    public static boolean confirmMigrationDialog(WindowContext parent) {
        if (ProjectWriter.CISCO_COMPATIBLE_WRITE_PROPERTY.get()) {
            return true;
        }

        // The AtomicReference carries the answer out of the lambda. It starts at false, so a
        // dialog closed without a choice counts as a refusal.
        AtomicReference<Boolean> result = new AtomicReference<>(Boolean.FALSE);
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            final String title = Messages.getString("SiteSurveyUI.Warning");
            final String content = Messages.getString("SK2BetaSave.Text");
            final ButtonType close = new ButtonType(Messages.getString("AbstractFileSaveOperations.Close"));
            final ButtonType keepOpen = new ButtonType(Messages.getString("AbstractFileSaveOperations.errorDialogTitle"));
            final Alert alert = AlertUtil.createAlert(AlertType.CONFIRMATION, Optional.of(title), content, close, keepOpen);

            Optional<ButtonType> option = parent.showAlert(alert);
            result.set(option.isPresent() && option.get() == keepOpen);
        });
        return result.get();
    }

    private static FileWriteController createProjectFileSaveController(ProjectService projectService,
                                                                      RecentlyUsedElementsList<ProjectEntry> recentlyUsedFiles) {
        FileWriteController result = new ProjectServiceFileSaveController(projectService, recentlyUsedFiles);
        result.setExtension("esx");
        return result;
    }

    /**
     * Reads the saved state that the controller keeps from its writes.
     */
    public boolean wasSaved() {
        return controller.isSaved();
    }

    /**
     * Posts the dialog to the JavaFX thread, so background tasks can call it. The controller's
     * error message is shown when present, otherwise a generic message, followed by a line about
     * saving debug data.
     */
    private void reportError() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            final String title = Messages.getString("AbstractFileSaveOperations.errorDialogTitle");

            final StringBuilder content = new StringBuilder();
            content.append("<html>");

            if (controller.getErrorMessage() == null) {
                content.append(Messages.getString("AbstractFileSaveOperations.UnableToSaveData"));
            } else {
                content.append(controller.getErrorMessage());
            }
            content.append("<br/><br/>");
            content.append(Messages.getString("AbstractFileSaveOperations.SaveDebugData"));
            content.append("</html>");

            // The HTML content is shown in a web view sized 600 by 400. The default buttons are
            // replaced by Close and Export.
            final Alert alert = AlertUtil.createAlertWithWebView(AlertType.ERROR, Optional.of(title), content.toString(), 600, 400);
            final ButtonType close = new ButtonType(Messages.getString("AbstractFileSaveOperations.Close"));
            final ButtonType export = new ButtonType(Messages.getString("AbstractFileSaveOperations.Export"));
            alert.getButtonTypes().setAll(close, export);

            final Optional<ButtonType> option = parent.showAlert(alert);
            // Only the Export button starts the debug-data export. Close or dismissing the dialog
            // does nothing more.
            if (option.isPresent() && option.get() == export) {
                ErrorUtils.exportDebugData(parent, projectService);
            }
        });
    }
}
