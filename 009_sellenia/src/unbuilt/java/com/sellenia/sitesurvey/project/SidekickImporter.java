/*
 * Imports a project from Sidekick remote storage into the local project service, then makes later
 * saves go back to Sidekick. doImport prepares the project service and fetches the project's file
 * list. It downloads each file while reporting per-file and overall progress, then asks the UI
 * service to open the downloaded project with a completion callback. That callback unblocks
 * visualization updates and, only when opening succeeded, calls setStorageHandleToSidekick to
 * record the project as recently used and install a SidekickProjectStorageHandle. Any exception
 * rolls the project back through reInitialize and shows an error alert; the transfer flush and the
 * end of the analytics task run in every case.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.ProjectEntryType;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RemoteProjectEntry;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.ui.project.ProjectUIService;
import com.sellenia.sitesurvey.ui.project.RemoteProjectDescriptor;
import com.sellenia.sitesurvey.ui.project.SidekickImportExportManager;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SidekickImporter {

    private final static Logger LOGGER = LoggerFactory.getLogger(SidekickImporter.class);

    /**
     * Not injected: taken from the Sidekick singleton, so the importer and every storage handle it
     * creates share one remote storage instance.
     */
    private final IRemoteProjectStorage remoteStorageManager;
    private final ProjectUIService projectUiService;
    private final ExecutorService heavyWorkExecutor;

    private final SiteSurveyDomain siteSurveyDomain;
    private final EsxSaveUI saveUi;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private final VisualizationControl visualizationControl;

    /**
     * Only changed in this class through invokeLater, so additions happen on the Swing thread.
     */
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;

    public SidekickImporter(ProjectUIService projectUiService, ExecutorService heavyWorkExecutor,
                            SiteSurveyDomain siteSurveyDomain,
                            EsxSaveUI saveUi,
                            RemoteSaveInformationHandler remoteSaveInformationHandler,
                            VisualizationControl visualizationControl,
                            RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {

        remoteStorageManager = Sidekick.SIDEKICK.getRemoteProjectStorage();
        this.projectUiService = projectUiService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.saveUi = saveUi;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.visualizationControl = visualizationControl;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }

    public void doImport(WindowContext context, SiteSurveyDomain siteSurveyDomain,
                         DoubleProgressReporter progressReporter, RemoteProjectDescriptor projectDescriptor) {

        // The same name starts and ends the analytics usage task, so the two calls pair up even
        // when the import fails.
        String taskName = EventType.OPEN.getTypeAsString() + "_" + EventLocation.SIDEKICK.getLocationAsString();

        // Submitted to the analytics executor so that starting the usage task does not hold up the
        // download.
        AnalyticsExecutor.getInstance().submit(() -> {
            projectUiService.getProjectService().startAnalyticsUsageTask(taskName);
        });

        try {

            //initialize for opening project
            projectUiService.getProjectService().initializeForEkaConnect(projectDescriptor.getProjectName(), true);

            //download the project
            List<ProjectFile> files = remoteStorageManager.importProject(projectDescriptor);
            // With an empty file list the loop never runs, so the division by totalFiles below is
            // never reached with zero.
            int totalFiles = files.size();
            // Starts at 1 so the first message reads as file 1 of N. Each queued runnable reads
            // the count and then increments it. Runnables run one after another on the JavaFX
            // thread, so with 3 files they report 1/3≈0.33, 2/3≈0.67 and 3/3=1.0.
            AtomicInteger count = new AtomicInteger(1);

            //download this file to local directory
            for (ProjectFile projectFile : files) {
                // Passed to the download so that file's progress can be measured against its real
                // size.
                long filesize = projectFile.getSize();

                //on UI thread update the root progress
                JavaFXUtil.runLaterInJfxThread(() -> {
                    String rootMessage = MessageFormat.format(Messages.getString("EkaConnect.Progress.Total"), Integer.toString(count.get()), Integer.toString(totalFiles));
                    progressReporter.updateTotalProgressDetails((double) count.getAndIncrement() / totalFiles, rootMessage);
                });

                //register a progress task for this file
                progressReporter.taskStarted("import_" + projectFile.getName(), "", 1d);
                //now download the file
                projectUiService.getProjectService().downloadFileFromRemote(projectFile.getData(), projectFile.getName(), new CancellationHandle(), new AtomicReference<>(), progressReporter, filesize, new AtomicLong(1l));
            }

            // Called by openSidekickProject with whether the project actually opened.
            Consumer<Boolean> onProjectOpeningFinished = (Boolean opened) -> {
                // Unblocked on failure as well, so a failed open does not leave visualization
                // updates frozen.
                visualizationControl.setShouldBlockVisualizationUpdates(false);
                if (opened) {
                    //if the project is being opened successfully, set the handle
                    setStorageHandleToSidekick(context);
                }
            };

            //now open the project files downloaded
            projectUiService.openSidekickProject(Optional.of(onProjectOpeningFinished));

        } catch (Exception e) {

            //let's rollback the project to initial state
            reInitialize();
            // The full exception goes to the log; the user only sees the generic alert built
            // below.
            LOGGER.info("Exception while importing project - ", e);
            // The alert is a JavaFX control, so it is created and shown on the JavaFX thread
            // rather than the importing thread.
            JavaFXUtil.runLaterInJfxThread(() -> {
                Alert alert = AlertUtil.createAlert(AlertType.ERROR, Optional.empty(), SidekickImportExportManager.sidekickMessage("Sidekick.UI.Alert.GenericError", e));
                context.showAlert(alert);
            });

        } finally {
            // Runs after success and failure alike, so an aborted import still flushes the
            // transfer.
            remoteStorageManager.flushProjectTransfer();
            AnalyticsExecutor.getInstance().submit(() -> {
                projectUiService.getProjectService().endAnalyticsUsageTask(taskName);
            });
        }
    }

    /**
     * Rollback used when an import fails: it replaces the project with an empty new one and
     * re-runs the EkaConnect setup with an empty name and false. doImport passes the project name
     * and true at the same step.
     */
    public void reInitialize() {
        visualizationControl.setShouldBlockVisualizationUpdates(false);
        //reset the whole project container
        projectUiService.getProjectService().newProject(Optional.empty());
        projectUiService.getProjectService().initializeForEkaConnect("", false);
    }

    /**
     * Reads the current project information once; the recently used entry and the export dialog
     * title both use its file name and, for the entry, its id.
     */
    public void setStorageHandleToSidekick(WindowContext context) {

        //get the current project information
        ProjectInformation projectInfo = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation();


        //add the project to the recently used list on the Swing EDT
        SwingUtilitiesSellenia.invokeLater(() ->
                recentlyUsedProjects.add(new RemoteProjectEntry(ProjectEntryType.SIDEKICK,
                        projectInfo.getId().toUuid(), projectInfo.getFileName())));

        //now set the storage handle so that the right export/save actions are triggered
        projectUiService.getProjectService().setProjectStorageHandle(
                new SidekickProjectStorageHandle(
                        projectUiService.getProjectService(),
                        saveUi,
                        new ExporterUI(context,
                                exportProgressDialogTitle(projectInfo.getFileName()),
                                heavyWorkExecutor,
                                remoteSaveInformationHandler,
                                Messages.getString("Cloud.UI.Alert.RemoteSidekickSaveInformationFromMenu"),
                                false),
                        remoteStorageManager,
                        siteSurveyDomain));

    }

    /**
     * Fills the localized title pattern with the file name, for example a project file "site.esx"
     * inserted into the title text.
     */
    private String exportProgressDialogTitle(String fileName) {
        return MessageFormat.format(Messages.getString("Sidekick.Export.Progress.Title"), fileName);
    }

    public VisualizationControl getVisualizationControl() {
        return visualizationControl;
    }

    /**
     * Returns the same instance that imports projects and that new storage handles export to.
     */
    public IRemoteProjectStorage getRemoteStorageManager() {
        return remoteStorageManager;
    }
}
