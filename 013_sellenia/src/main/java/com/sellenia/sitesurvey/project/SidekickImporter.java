/*
 * Downloads a project from sidekick remote storage into the local project service, opens it, and
 * on success makes sidekick the save target. doImport asks the storage for the file list and
 * downloads each file in turn, queuing per-file progress to the JavaFX thread. It then opens the
 * imported project with a callback that finishes the trace and calls setStorageHandleToSidekick.
 * On failure reInitialize resets to an empty project. Each import is bracketed by an analytics
 * usage task and a trace, and the storage transfer is flushed whichever way it ends.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.ProjectEntryType;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RemoteProjectEntry;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.ui.project.ProjectUIService;
import com.sellenia.sitesurvey.ui.project.RemoteProjectDescriptor;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.scene.control.Alert.AlertType;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SidekickImporter {

    private static final Logger LOGGER = Logger.getLogger(SidekickImporter.class);

    private final IRemoteProjectStorage remoteStorageManager;

    private final CloudLogger cloudLogger;

    private final ProjectUIService projectUiService;

    /**
     * Used only for the ExporterUI built into the sidekick storage handle; doImport itself does
     * its downloads on the calling thread.
     */
    private final ExecutorService heavyWorkExecutor;

    private final SiteSurveyDomain siteSurveyDomain;

    private final EsxSaveUI saveUi;

    private final RemoteSaveInformationHandler remoteSaveInformationHandler;

    private final VisualizationControl visualizationControl;

    /**
     * Gains a sidekick entry for each project that opens successfully after import.
     */
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;

    public SidekickImporter(IRemoteProjectStorage remoteStorageManager, CloudLogger cloudLogger,
            ProjectUIService projectUiService, ExecutorService heavyWorkExecutor, SiteSurveyDomain siteSurveyDomain,
            EsxSaveUI saveUi, RemoteSaveInformationHandler remoteSaveInformationHandler,
            VisualizationControl visualizationControl, RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {
        this.remoteStorageManager = remoteStorageManager;
        this.cloudLogger = cloudLogger;
        this.projectUiService = projectUiService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.saveUi = saveUi;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.visualizationControl = visualizationControl;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }



    /**
     * Runs listing and every download synchronously on the calling thread; only progress text and
     * the error alert are handed to the JavaFX thread.
     */
    public void doImport(WindowContext context, SiteSurveyDomain siteSurveyDomain,
            DoubleProgressReporter progressReporter, RemoteProjectDescriptor sidekickProjectDescriptor) {
        // The same task name is passed to endAnalyticsUsageTask in the finally block, so each
        // started usage task is ended even when the import fails.
        String analyticsTaskName = EventType.OPEN.getTypeAsString() + "_" + EventLocation.SIDEKICK.getLocationAsString();
        AnalyticsExecutor.getInstance().submit(() -> projectUiService.getProjectService().startAnalyticsUsageTask(analyticsTaskName));
        XrayTraceBuilder xray = new XrayTraceBuilder(cloudLogger,
                ProductInformationUtil.INSTANCE.getApplicationName() + "." + XrayTraceName.TYPE_SIDEKICK_START_DOWNLOAD.getValue());
        xray.setProjectInformation(sidekickProjectDescriptor.getId(), sidekickProjectDescriptor.getProjectName(),
                sidekickProjectDescriptor.getSchemaVersion());
        xray.append("Importing from sidekick project \"" + sidekickProjectDescriptor.getProjectName() + "\" with ID: "
                + sidekickProjectDescriptor.getId() + " and schema version: " + sidekickProjectDescriptor.getSchemaVersion());
        try {
            // Prepares the project service under the project's name with true before anything is
            // fetched; reInitialize makes the matching call with an empty name and false.
            projectUiService.getProjectService().initializeForEkaConnect(sidekickProjectDescriptor.getProjectName(), true);

            // first get a list of files we need to download
            List<ProjectFile> remoteFiles = remoteStorageManager.importProject(sidekickProjectDescriptor);
            xray.append("Found " + remoteFiles.size() + " files to import, downlaoding them now");
            int fileCount = remoteFiles.size();
            // The counter starts at 1 and is read and advanced inside the queued update, not in
            // the loop, so each update shows its own index. With 4 files the updates show 1 of 4
            // at 0.25, then 0.5, 0.75 and 4 of 4 at 1.0; an empty list queues no update.
            AtomicInteger counter = new AtomicInteger(1);
            for (ProjectFile file : remoteFiles) {
                long size = file.getSize();
                JavaFXUtil.runLaterInJfxThread(() -> {
                    String fileProgress = MessageFormat.format(
                            Messages.getString("EkaConnect.Progress.Total"),
                            Integer.toString(counter.get()), Integer.toString(fileCount));
                    progressReporter.updateTotalProgressDetails(
                            new Double(counter.getAndIncrement()) / new Double(fileCount), fileProgress);
                });

                // Registers one sub-task of weight 1.0 per file, named after the file, before that
                // file's download reports progress into the same reporter.
                progressReporter.taskStarted("import_" + file.getName(), "", 1.0D);
                // Each download gets a fresh cancellation handle, reference and counter, so no
                // handle from outside this loop can cancel it; an exception from any download ends
                // the loop and skips the remaining files.
                projectUiService.getProjectService().downloadFileFromRemote(
                        file.getData(), file.getName(), new CancellationHandle(),
                        new AtomicReference<>(), progressReporter, size, new AtomicLong(1L));
            }
            xray.append("All files successfully downloaded, opening the project.");

            Consumer<Boolean> consumer = isOpened -> {
                // Unblocked on both outcomes, so a failed open still lets visualization updates
                // resume.
                visualizationControl.setShouldBlockVisualizationUpdates(false);
                if (!isOpened.booleanValue()) {
                    xray.append("Project was *not* successfully opened after import.");
                    xray.markFailed();
                } else {
                    xray.append("Project was successfully opened after import.");
                    // Marks the freshly imported content as not dirty on the domain passed to
                    // doImport, so it does not count as unsaved changes.
                    siteSurveyDomain.setNotDirty();
                    // Only a successful open records sidekick as the save target and adds the
                    // project to the recent list.
                    setStorageHandleToSidekick(context);
                }
                EntityUtils.logTrace(xray);
            };

            // The trace is logged inside the callback, once the open result is known, rather than
            // after this call.
            projectUiService.openImportedProject(Optional.of(consumer), Optional.of(xray));
        } catch (Exception ex) {
            // Any exception from preparation, listing, downloading or starting the open lands
            // here; the project is reset and a generic error alert is queued instead of
            // rethrowing.
            xray.addErrorDetailsToSegment(ex);
            EntityUtils.logTrace(xray);
            reInitialize();
            LOGGER.info("Exception while importing project - ", ex);
            JavaFXUtil.runLaterInJfxThread(() -> context.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(), Messages.getString("Sidekick.UI.Alert.GenericError"))));
        } finally {
            // Runs after success and failure alike, so the transfer is flushed even when a
            // download throws part way.
            remoteStorageManager.flushProjectTransfer();
            AnalyticsExecutor.getInstance().submit(() -> projectUiService.getProjectService().endAnalyticsUsageTask(analyticsTaskName));
        }
    }

    /**
     * Unblocks visualization updates and resets the project service to a new, empty project.
     */
    public void reInitialize() {
        visualizationControl.setShouldBlockVisualizationUpdates(false);
        this.projectUiService.getProjectService().newProject(Optional.empty());
        // Clears the import state that doImport set up with the project's name.
        projectUiService.getProjectService().initializeForEkaConnect("", false);
    }

    public void setStorageHandleToSidekick(WindowContext context) {
        // Reads the project now active, so this must run after the imported project has been
        // opened.
        final ProjectInformation projectInformation = siteSurveyDomain.getProjectInformation().getActiveProjectInformation();
        // The recent list is changed on the Swing thread; the entry carries the project's id as a
        // UUID and its file name.
        SwingUtilities.invokeLater(
                () -> recentlyUsedProjects.add(new RemoteProjectEntry(
                        ProjectEntryType.SIDEKICK, projectInformation.getId().toUuid(), projectInformation.getFileName())));
        // Later saves go through this handle; its ExporterUI reports progress in the given window
        // under a title built from the project's file name.
        projectUiService.getProjectService().setProjectStorageHandle(new SidekickProjectStorageHandle(cloudLogger,
                projectUiService.getProjectService(), saveUi,
                new ExporterUI(context, exportProgressDialogTitle(projectInformation.getFileName()), heavyWorkExecutor,
                        remoteSaveInformationHandler, Messages.getString(
                                "Cloud.UI.Alert.RemoteSidekickSaveInformationFromMenu"),
                        false),
                remoteStorageManager, siteSurveyDomain));
    }



    private String exportProgressDialogTitle(String fileName) {
        // The localized pattern takes the file name as its only argument, so a pattern containing
        // {0} gets the name in that place.
        return MessageFormat.format(Messages.getString("Sidekick.Export.Progress.Title"), fileName);
    }



    public VisualizationControl getVisualizationControl() {
		return visualizationControl;
	}



	/**
	 * Returns the same storage instance used for imports and handed to each sidekick storage
	 * handle.
	 */
	public IRemoteProjectStorage getRemoteStorageManager() {
		return remoteStorageManager;
	}


}
