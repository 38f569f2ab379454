/*
 * A project storage handle that saves the open project back to Sidekick remote storage. save asks
 * for confirmation when the schema was upgraded, then closes settings on the JavaFX thread and
 * runs doSave. doSave adds a history entry and has the exporter UI flush the project to a working
 * directory. It then exports that directory and the active project files to remote storage.
 * Success clears the dirty and schema-upgraded flags; failure removes the history entry and may
 * show an alert. onComplete gets the outcome on the JavaFX thread either way. The icon, name and
 * description are fixed properties.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.RemoteProjectStorageException;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SidekickProjectStorageHandle implements ProjectStorageHandle {


    private final static Logger LOGGER = LoggerFactory.getLogger(SidekickProjectStorageHandle.class);
    /**
     * Loaded once per class and shared by all handles.
     */
    private static final Image SAVE_ICON = ThemeIcon.TOPBAR_SAVE.getImage();

    private final ProjectService projectService;
    private final EsxSaveUI saveUi;
    private final ExporterUI exporterUi;

    private final IRemoteProjectStorage sidekickStorage;
    private final SiteSurveyDomain siteSurveyDomain;

    /**
     * Nothing in this class sets these wrappers after construction, so their values stay as given
     * here.
     */
    private final ReadOnlyObjectWrapper<Image> saveIconImage = new ReadOnlyObjectWrapper<>(SAVE_ICON);
    private final ReadOnlyObjectWrapper<String> actionName = new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.Name"));
    private final ReadOnlyObjectWrapper<String> actionDescription = new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.SidekickLongDescription"));


    public SidekickProjectStorageHandle(ProjectService projectService, EsxSaveUI saveUi, ExporterUI exporterUi,
                                        IRemoteProjectStorage remoteProjectStorage,
                                        SiteSurveyDomain domain) {

        this.projectService = projectService;
        this.saveUi = saveUi;
        this.exporterUi = exporterUi;
        this.sidekickStorage = remoteProjectStorage;
        this.siteSurveyDomain = domain;
    }

    @Override
    public ProjectStorageType getStorageType() {
        return ProjectStorageType.SIDEKICK;
    }

    @Override
    public ReadOnlyObjectProperty<Image> saveIconImagePathProperty() {
        return saveIconImage.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<String> saveActionNameProperty() {
        return actionName;
    }


    @Override
    public void destroy() {

    }

    @Override
    public ReadOnlyObjectProperty<String> saveActionDescriptionProperty() {
        return actionDescription;
    }

    /**
     * If the user declines the migration dialog the method returns before doSave, and onComplete
     * is never called.
     */
    @Override
    public void save(EsxSaveUI ui, Optional<Consumer<Boolean>> onComplete) {
        // an upgraded schema needs the user's confirmation before saving
        if (isSchemaUpgraded() && !EsxSaveUI.confirmMigrationDialog(exporterUi.getParent())) {
            return;
        }
        // Closing settings and starting the save share one JavaFX runnable, so settings are always
        // closed before the export begins.
        JavaFXUtil.runLaterInJfxThread(() -> {
            SettingsPanelController.INSTANCE.closeSettings();
            doSave(onComplete, ui);
        });
    }

    private boolean isSchemaUpgraded() {
        return siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().isSchemaUpgraded();
    }

    private void doSave(Optional<Consumer<Boolean>> onComplete, EsxSaveUI ui) {

        ProjectHistoryService projectHistoryService = projectService.getProjectHistoryService();
        // Created before the export with the current timestamp, and removed again in the catch
        // below if the export fails.
        ProjectHistory history = projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.SIDEKICK_SAVE);
        // The first function flushes the project into a working directory. The second then runs
        // with that directory and a progress reporter to send it to remote storage.
        exporterUi.startExportWithProgressDialog(
                // subroutine to save the project to working directory
                flushProjectDataToDir -> saveUi.flushProjectToWorkingDirectory(Optional.of(flushProjectDataToDir), Messages.getString("FileSaveUI.SaveTaskTitle0")),
                // subroutine run when the project has been saved
                (workingDir, progressReporter) -> {
                    // Id and file name are read when the export runs, not when save was called.
                    ID projectID = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getId();

                    String fileName = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getFileName();

                    List<ProjectFile> projectFiles = projectService.getActiveProjectFiles();
                    // Stays false unless exportProject returns without throwing.
                    boolean exportOk = false;
                    try {
                        sidekickStorage.exportProject(workingDir, projectFiles, projectID, fileName, progressReporter);
                        // Dirty and schema-upgraded flags are cleared only after a successful
                        // export, on the JavaFX thread.
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            siteSurveyDomain.setNotDirty();
                            siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().setSchemaUpgraded(false);
                        });
                        exportOk = true;
                    } catch (RemoteProjectStorageException e) {
                        // Keeps a failed save from leaving a history entry behind.
                        projectHistoryService.removeHistoryFromRepository(history);
                        LOGGER.error("Error exporting project to Sidekick", e);
                        // An alert is shown only when the exception carries both a message and a
                        // type; otherwise the failure is only logged.
                        if (e.getAlertMessage().isPresent() && e.getAlertType().isPresent()) {
                            JavaFXUtil.runLaterInJfxThread(() ->
                                    exporterUi.getParent().showAlert(
                                            AlertUtil.createAlert(e.getAlertType().get(), Optional.empty(), e.getAlertMessage().get())));
                        }
                    } finally {
                        // An effectively final copy is needed to use the flag in the lambda. Any
                        // other exception from exportProject escapes the catch, but this block
                        // still reports false.
                        boolean finalExportOk = exportOk;
                        JavaFXUtil.runLaterInJfxThread(() ->
                                onComplete.ifPresent(completed -> completed.accept(finalExportOk)));
                    }
                });
    }

}
