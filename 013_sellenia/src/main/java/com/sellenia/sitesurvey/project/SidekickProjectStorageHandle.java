/*
 * Saves the open project back to sidekick remote storage and supplies the icon, name and
 * description for the save action. save moves work to the Swing thread, where doSave starts a
 * trace and adds a SIDEKICK_SAVE history entry. It then runs two export steps behind a progress
 * dialog: flushing the project to the working directory, then uploading the active project files.
 * A storage failure removes that history entry and may show an alert. In every case the trace is
 * logged and onFinish receives the upload result on the JavaFX thread.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.RemoteProjectStorageException;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.image.Image;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SidekickProjectStorageHandle implements ProjectStorageHandle {
    private static final Logger LOGGER = Logger.getLogger(SidekickProjectStorageHandle.class);

    /**
     * Loaded once when the class initializes and shared by every handle as the initial value of
     * its icon property.
     */
    private static final Image SAVE_ICON = IconManager.getIconAsJfxImage("topbar-icon-save.png");

    private final CloudLogger cloudLogger;

    private final ProjectService projectService;

    private final EsxSaveUI saveUi;

    private final ExporterUI exporterUi;

    private final IRemoteProjectStorage sidekickStorage;

    private final SiteSurveyDomain siteSurveyDomain;

    private final ReadOnlyObjectWrapper<Image> saveIconImage = new ReadOnlyObjectWrapper<>(SAVE_ICON);

    private final ReadOnlyObjectWrapper<String> actionName =
            new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.Name"));

    private final ReadOnlyObjectWrapper<String> actionDescription =
            new ReadOnlyObjectWrapper<>(Messages.getString("FileSaveAction.SidekickLongDescription"));


    public SidekickProjectStorageHandle(CloudLogger cloudLogger, ProjectService projectService, EsxSaveUI saveUi,
            ExporterUI exporterUi, IRemoteProjectStorage sidekickStorage, SiteSurveyDomain siteSurveyDomain) {
        this.cloudLogger = cloudLogger;
        this.projectService = projectService;
        this.saveUi = saveUi;
        this.exporterUi = exporterUi;
        this.sidekickStorage = sidekickStorage;
        this.siteSurveyDomain = siteSurveyDomain;
    }

    @Override
    public void destroy() {
        // NO-OP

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
    public ReadOnlyObjectProperty<String> saveActionDescriptionProperty() {
        return actionDescription;
    }

    @Override
    public void save(EsxSaveUI ui, Optional<Consumer<Boolean>> onFinish) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                doSave(onFinish, ui);
            }
        });
    }

    void doSave(Optional<Consumer<Boolean>> onFinish, EsxSaveUI ui) {
        XrayTraceBuilder xray = new XrayTraceBuilder(cloudLogger,
                ProductInformationUtil.INSTANCE.getApplicationName() + "." + XrayTraceName.TYPE_CLOUD_START_UPLOAD.getValue());
        xray.append("Starting saving to sidekick");
        ProjectHistoryService projectHistoryService = projectService.getProjectHistoryService();
        // The history entry is added before anything is written and stays unless the upload throws
        // a RemoteProjectStorageException.
        ProjectHistory canceledSaveHistory = projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(
                OperationEnum.SIDEKICK_SAVE);
        // The first step flushes the open project to the working directory; only then does the
        // second step collect the active project files and upload them.
        exporterUi.startExportWithProgressDialog(cancellationHandle -> saveUi.flushProjectToWorkingDirectory(
                Optional.of(cancellationHandle), Messages.getString("FileSaveUI.SaveTaskTitle0"), Optional.of(xray)),
                Optional.of(xray),
                (cancellationHandle, progressReporter) -> {

                    // Id and name are read when the upload step runs, so they belong to the
                    // project active at that moment.
                    ID sidekickId = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getId();
                    String projectName = siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getFileName();
                    List activeProjectFiles = projectService.getActiveProjectFiles();
                    boolean successfullyUploaded = false;

                    try {
                        sidekickStorage.exportProject(cancellationHandle, activeProjectFiles, sidekickId, projectName,
                                progressReporter);
                        // The dirty flag is cleared on the AWT thread, and only after
                        // exportProject returned without throwing.
                        SwingUtilitiesSellenia.runInAwtThread(() -> siteSurveyDomain.setNotDirty());
                        successfullyUploaded = true;
                    } catch (RemoteProjectStorageException ex) {
                        // A failed upload drops the history entry made for this save.
                        projectHistoryService.removeHistoryFromRepository(canceledSaveHistory);
                        LOGGER.error(ex);
                        xray.addErrorDetailsToSegment(ex);
                        // An alert appears only when the exception carries both a message and an
                        // alert type; otherwise the failure is only logged and traced.
                        if (ex.getAlertMessage().isPresent() && ex.getAlertType().isPresent()) {
                            JavaFXUtil.runLaterInJfxThread(() -> exporterUi.getParent().showAlert(
                                    UIUtil.createAlert(ex.getAlertType().get(), Optional.empty(), ex.getAlertMessage().get())));
                        }
                        // The finally block still runs after this return, so onFinish receives
                        // false.
                        return;
                    } finally {
                        // Also reached by exceptions not caught above; they propagate after
                        // onFinish is queued with false.
                        EntityUtils.logTrace(xray);
                        final boolean finalSuccessfullyUploaded = successfullyUploaded;
                        JavaFXUtil.runLaterInJfxThread(() -> onFinish.ifPresent(consumer -> consumer.accept(finalSuccessfullyUploaded)));
                    }
                });
    }
}
