/*
 * Opens a project from cloud storage. It downloads the whole project container, asks
 * ProjectUIService to open it, and on success marks the domain as unchanged and installs a
 * CloudProjectStorageHandle so that later saves go through CloudExporter. Every failure is
 * recorded on the trace, resets the project service to an empty project, and shows an alert. An
 * analytics usage task is started before the import and ended in the finally block, so it is
 * closed on every path.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.ProjectEntryType;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RemoteProjectEntry;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.project.ErrorDisplayUtil;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.ui.project.ProjectUIService;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.ui.dialog.WindowContext;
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

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CloudImporter {

    private static final Logger LOGGER = Logger.getLogger(CloudImporter.class);

    private final CloudService cloudService;
    private final CloudExporter cloudExporter;
    private final ProjectUIService projectUiService;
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
                         EsxSaveUI saveUi,
                         RemoteSaveInformationHandler remoteSaveInformationHandler,
                         Optional<EssNotificationService> notificationService,
                         VisualizationControl visualizationControl,
                         RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {
        this.cloudService = cloudService;
        this.cloudExporter = cloudExporter;
        this.projectUiService = projectUiService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.saveUi = saveUi;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.notificationService = notificationService;
        this.visualizationControl = visualizationControl;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }

    /**
     * Steps: start analytics, prepare the project service, download the container, open it with a
     * callback, and handle errors by type. The trace is logged in every branch, either by the
     * callback or by a catch block.
     */
    public void doImport(WindowContext owner,
                         SiteSurveyDomain siteSurveyDomainToImport,
                         CancellationHandle cancellationHandle,
                         DoubleProgressReporter progressReporter,
                         UUID projectId,
                         String projectName,
                         String projectPath) {
        // The usage id joins the event type and location, and the same id is passed to the start
        // and end analytics calls.
        final String usageId = EventType.OPEN.getTypeAsString() + "_" + EventLocation.CLOUD.getLocationAsString();
        final XrayTraceBuilder builder = new XrayTraceBuilder(cloudService.getCloudLogger(), ProductInformationUtil.INSTANCE.getApplicationName() + "." + XrayTraceName.TYPE_CLOUD_START_DOWNLOAD.getValue());
        builder.setProjectInformation(projectId, projectName, projectPath);
        AnalyticsExecutor.getInstance().submit(() -> projectUiService.getProjectService().startAnalyticsUsageTask(usageId));
        try {
            builder.setProjectInformation(projectId, projectName, projectPath);
            builder.append("Importing project \"" + projectName + "\" with ID: " + projectId);
            LOGGER.info("Importing file - " + projectName + " | projectId - " + projectId);
            // Prepares the project service for the named project before the download. reInitialize
            // later undoes this with an empty name and false.
            projectUiService.getProjectService().initializeForEkaConnect(projectName, true);

            final WholeProjectContainer importedWholeProjectContainer = cloudService.importWholeProjectContainer(projectUiService.getProjectService(), projectId, Optional.empty(), cancellationHandle, builder, progressReporter);

            // Called by openImportedProject with the outcome of opening. A failure marks the trace
            // failed; success marks the domain saved and switches storage to the cloud.
            final Consumer<Boolean> projectOpenedCallback = openingSuccess -> {
                if (!openingSuccess) {
                    builder.append("Project was *not* successfully opened after import.");
                    builder.markFailed();
                } else {
                    // Mark project as saved
                    SwingUtilitiesSellenia.runInAwtThread(() -> siteSurveyDomainToImport.setStatusForWholeDomain(EntityStatus.NO_CHANGES));
                    builder.append("Project was successfully opened after import.");
                    // Only a successful open installs the cloud storage handle, so a failed open
                    // leaves saves pointed elsewhere.
                    setStorageHandleToCloud(owner);
                }
                EntityUtils.logTrace(builder);
            };

            projectUiService.openImportedProject(Optional.of(projectOpenedCallback), importedWholeProjectContainer, Optional.of(builder));
        } catch (CloudStorageException cse) {
            builder.addErrorDetailsToSegment(cse);
            EntityUtils.logTrace(builder);
            reInitialize();
            ErrorDisplayUtil.showAlert(cse, owner, Optional.empty(), cloudService);
        } catch (IOException ioe) {
            builder.addErrorDetailsToSegment(ioe);
            EntityUtils.logTrace(builder);
            LOGGER.error("IO Exception while importing projects - " + projectId, ioe);
            reInitialize();
            JavaFXUtil.runLaterInJfxThread(() -> owner.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("CloudStorage.IOException.Alert"))));
        } catch (Exception e) {
            builder.addErrorDetailsToSegment(e);
            EntityUtils.logTrace(builder);
            LOGGER.error("Exception while importing project - " + projectId, e);
            reInitialize();
            JavaFXUtil.runLaterInJfxThread(() -> owner.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("Cloud.UI.Alert.InternalError"))));
        } finally {
            // Visualization updates are unblocked on every exit path, whether the import succeeded
            // or failed.
            visualizationControl.setShouldBlockVisualizationUpdates(false);
            AnalyticsExecutor.getInstance().submit(() -> projectUiService.getProjectService().endAnalyticsUsageTask(usageId));
        }
    }

    /**
     * Replaces the current model with a new empty project and reinitializes with an empty name.
     */
    private void reInitialize() {
        projectUiService.getProjectService().newProject(Optional.empty());
        projectUiService.getProjectService().initializeForEkaConnect("", false);
    }

    /**
     * The active project information is read on the calling thread, while the recent-projects
     * entry is added later on the Swing thread. notificationService must hold a value, because
     * Optional.get() throws when it is empty.
     */
    public void setStorageHandleToCloud(WindowContext owner) {
        // Update recently used projects
        ProjectInformation activeProjectInformation = siteSurveyDomain.getProjectInformation().getActiveProjectInformation();
        SwingUtilities.invokeLater(() -> {
            final RemoteProjectEntry existingEntry = new RemoteProjectEntry(ProjectEntryType.CLOUD, activeProjectInformation.getId().toUuid(), activeProjectInformation.getFileName());
            recentlyUsedProjects.add(existingEntry);
        });

        // Later saves of this project go through this handle, which combines the cloud service,
        // the save UI, an ExporterUI that runs on heavyWorkExecutor, and cloudExporter.
        projectUiService.getProjectService().setProjectStorageHandle(new CloudProjectStorageHandle(
                cloudService,
                saveUi,
                new ExporterUI(owner, exportProgressDialogTitle(), heavyWorkExecutor, remoteSaveInformationHandler, Messages.getString("Cloud.UI.Alert.RemoteCloudSaveInformationFromMenu"), true),
                cloudExporter,
                siteSurveyDomain,
                notificationService.get()));
    }

    /**
     * The dialog title is the localized pattern with the active project's file name filled in.
     */
    private String exportProgressDialogTitle() {
        final ProjectInformation projectInformation = siteSurveyDomain.getProjectInformation().getActiveProjectInformation();
        return MessageFormat.format(Messages.getString("Cloud.Export.Progress.Title"), projectInformation.getFileName());
    }

    public VisualizationControl getVisualizationControl() {
        return visualizationControl;
    }

    public CloudService getCloudService() {
        return cloudService;
    }
}
