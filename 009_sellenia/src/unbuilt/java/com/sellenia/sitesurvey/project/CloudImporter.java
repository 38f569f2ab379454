/*
 * Opens a project stored in the cloud as the current project. doImport marks analytics start and
 * end for an open-from-cloud event. It prepares the project service, downloads the whole project
 * container and passes it to the UI service to open. A callback runs when opening succeeds: it
 * resets entity statuses and installs a cloud storage handle, so later saves go through
 * CloudExporter. On any failure the service is reset to an empty project and an alert is shown.
 * setStorageHandleToCloud also adds the project to the recently used list.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.ProjectEntryType;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RemoteProjectEntry;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.project.ErrorDisplayUtil;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.ui.project.ProjectUIService;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javafx.scene.control.Alert.AlertType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudImporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudImporter.class);

    private final CloudService cloudService;
    private final CloudExporter cloudExporter;
    private final ProjectUIService projectUiService;
    /**
     * Handed to each ExporterUI built in setStorageHandleToCloud, for running exports off the
     * calling thread.
     */
    private final ExecutorService heavyWorkExecutor;
    private final SiteSurveyDomain siteSurveyDomain;
    private final EsxSaveUI saveUi;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private final Optional<EssNotificationService> notificationService;
    private final VisualizationControl visualizationControl;
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;

    public CloudImporter(CloudService cloudService,
                         CloudExporter cloudExporter,
                         ProjectUIService projectUiService,
                         ExecutorService heavyWorkExecutor,
                         SiteSurveyDomain siteSurveyDomain,
                         EsxSaveUI ui,
                         RemoteSaveInformationHandler remoteSaveInformationHandler,
                         Optional<EssNotificationService> notificationService,
                         VisualizationControl visualizationControl,
                         RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {

        this.cloudService = cloudService;
        this.cloudExporter = cloudExporter;
        this.projectUiService = projectUiService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.saveUi = ui;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.notificationService = notificationService;
        this.visualizationControl = visualizationControl;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }

    /**
     * Errors are not thrown to the caller; each kind is turned into an alert after the project
     * service is reset. Visualization updates are unblocked on every exit path.
     */
    public void doImport(WindowContext windowContext, SiteSurveyDomain siteSurveyDomain, CancellationHandle cancellationHandle, DoubleProgressReporter progressReporter, UUID projectId, String projectName) {
        // The same key is used for the start and end analytics tasks, pairing the two.
        String key = EventType.OPEN.getTypeAsString() + "_" + EventLocation.CLOUD.getLocationAsString();
        AnalyticsExecutor.getInstance().submit(() -> projectUiService.getProjectService().startAnalyticsUsageTask(key));
        try {
            LOGGER.info("Importing file - " + projectName + " | projectId - " + projectId);
            // Prepares the project service under the project's name before the download;
            // reInitialize undoes this with an empty name and false.
            projectUiService.getProjectService().initializeForEkaConnect(projectName, true);
            WholeProjectContainer container = cloudService.importWholeProjectContainer(projectUiService.getProjectService(), projectId, Optional.empty(), cancellationHandle, progressReporter);
            // Receives whether opening succeeded; on false nothing is reset and no storage handle
            // is installed.
            Consumer<Boolean> cloudImportSuccessRunnable = success -> {
                if (success) {
                    // Marks the freshly opened domain as unchanged, on the AWT thread, with the
                    // retain-updated variant called with true.
                    SwingUtilitiesSellenia.runInAwtThread(() -> siteSurveyDomain.setStatusForWholeDomainRetainUpdated(EntityStatus.NO_CHANGES, true));
                    setStorageHandleToCloud(windowContext);
                }

            };
            projectUiService.openCloudProject(Optional.of(cloudImportSuccessRunnable), container);
        } catch (CloudStorageException e) {
            reInitialize();
            ErrorDisplayUtil.showAlert(e, windowContext, Optional.empty(), cloudService);
        } catch (IOException e) {
            LOGGER.error("IO Exception while importing projects - " + projectId, e);
            reInitialize();
            JavaFXUtil.runLaterInJfxThread(() -> windowContext.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("CloudStorage.IOException.Alert"))));
        } catch (Exception e) {
            LOGGER.error("Exception while importing project - " + projectId, e);
            reInitialize();
            JavaFXUtil.runLaterInJfxThread(() -> windowContext.showAlert(AlertUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("Cloud.UI.Alert.InternalError"))));
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
            AnalyticsExecutor.getInstance().submit(() -> projectUiService.getProjectService().endAnalyticsUsageTask(key));
        }
    }

    /**
     * Replaces the half-opened project with a new empty one and resets the cloud initialization,
     * using an empty name and false.
     */
    private void reInitialize() {
        projectUiService.getProjectService().newProject(Optional.empty());
        projectUiService.getProjectService().initializeForEkaConnect("", false);
    }

    /**
     * Project information is read on the calling thread, and the recent entry is added later on
     * the Swing thread. The storage handle bundles the exporter, the save UI and an ExporterUI
     * with a progress title built from the current file name.
     */
    public void setStorageHandleToCloud(WindowContext windowContext) {
        ProjectInformation projectInformation = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation();
        SwingUtilitiesSellenia.invokeLater(() -> recentlyUsedProjects.add(new RemoteProjectEntry(ProjectEntryType.CLOUD, projectInformation.getId().toUuid(), projectInformation.getFileName())));
        projectUiService.getProjectService().setProjectStorageHandle(new CloudProjectStorageHandle(cloudService,
                saveUi, new ExporterUI(windowContext, exportProgressDialogTitle(), heavyWorkExecutor,
                remoteSaveInformationHandler, Messages.getString("Cloud.UI.Alert.RemoteCloudSaveInformationFromMenu"), true),
                cloudExporter, siteSurveyDomain, notificationService.get()));
    }

    /**
     * Fills the localized title pattern with the current project's file name through
     * MessageFormat.
     */
    private String exportProgressDialogTitle() {
        return MessageFormat.format(Messages.getString("Cloud.Export.Progress.Title"),
                siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getFileName());
    }

    public VisualizationControl getVisualizationControl() {
        return this.visualizationControl;
    }

    public CloudService getCloudService() {
        return cloudService;
    }
}
