/*
 * Pushes the in-memory site survey project to cloud storage and merges what the server sends back
 * into the domain. exportSynch uploads only changed entities to the existing cloud project.
 * exportClean creates a new cloud project, marks the whole domain as created, runs the same
 * upload, and can delete an older project in a transaction that is rolled back on failure. doSynch
 * is the shared path: it snapshots changed entities with their binary resources, sends them, and
 * overlays the server's entities by id onto a snapshot of all live entities. It then reparses that
 * result into the domain, resets statuses and clears the undo history. Display preferences go both
 * ways: they are copied into the project configuration before export, and copied back when the
 * server returns a configuration.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.ProjectEntryType;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RemoteProjectEntry;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.Statistics;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.json.DataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ProjectJsonParser;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.project.DataResourceProjectFile;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudExporter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CloudExporter.class);

    private final CloudService cloudService;
    private final ProjectService projectService;
    private final ImageManager imageManager;
    private final AntennaTypeSource antennaTypeSource;
    private final CommandHistory commandExecutor;
    /**
     * Only used to tell the user when the server's project version jumped by more than one during
     * a synch; absent means no notification.
     */
    private final Optional<EssNotificationService> notificationService;
    /**
     * Blocked for the whole of doSynch and unblocked in its finally block, so the view is not
     * redrawn while the domain is rewritten.
     */
    private final VisualizationControl visualizationControl;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;

    public CloudExporter(CloudService cloudService,
                         ProjectService projectService,
                         ImageManager imageManager,
                         AntennaTypeSource antennaTypeSource,
                         CommandHistory commandExecutor,
                         Optional<EssNotificationService> notificationService,
                         VisualizationControl visualizationControl,
                         CurrentDisplaySettings currentDisplaySettings,
                         RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {

        this.cloudService = cloudService;
        this.projectService = projectService;
        this.imageManager = imageManager;
        this.antennaTypeSource = antennaTypeSource;
        this.commandExecutor = commandExecutor;
        this.notificationService = notificationService;
        this.visualizationControl = visualizationControl;
        this.currentDisplaySettings = currentDisplaySettings;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }

    /**
     * Probes the cloud for a descriptor under the current project's id. A NOT_FOUND error maps to
     * false, so the caller can choose a clean export instead; any other cloud error, and any
     * IOException, propagates.
     */
    public boolean canSynch(SiteSurveyDomain domain) throws CloudStorageException, IOException {
        try {
            cloudService.getProjectDescriptor(domain.getProjectInformationController().getCurrentProjectInformation().getId().toUuid());
            return true;
        } catch (CloudStorageException e) {
            if (e.getErrorCode() == ErrorCode.NOT_FOUND) {
                return false;
            } else {
                throw e;
            }
        }
    }

    /**
     * Stores the current display preferences in the project configuration so they are uploaded
     * with the project; both export paths call this before any upload.
     */
    private void prepareForExport(SiteSurveyDomain domain) {
        domain.getProjectInformationController().getCurrentProjectInformation().getProjectConfiguration().setVisualizationProperties(currentDisplaySettings.getCurrentPreferences());
    }

    /**
     * Passes null id and version, so doSynch keeps the ids already in the in-memory model. The
     * recent-projects entry is added only if doSynch returns without throwing.
     */
    public void exportSynch(SiteSurveyDomain domain, CancellationHandle handle, DoubleProgressReporter reporter) throws CloudStorageException, IOException {
        LOGGER.info("Attempting incremental synch of project");
        prepareForExport(domain);
        doSynch(domain, handle, reporter, null, null);

        ProjectInformation projectInformation = domain.getProjectInformationController().getCurrentProjectInformation();

        addToRecentProjects(projectInformation.getId().toUuid(), projectInformation.getFileName());
    }

    public void exportClean(SiteSurveyDomain domain, CancellationHandle handle, DoubleProgressReporter reporter, Optional<Project> oldProjectToDeleteOptional) throws CloudStorageException, IOException {
        LOGGER.info("Attempting clean export of project");
        // Only the id of the old project is kept here, which is all retainOldProject needs for its
        // rollback.
        Optional<UUID> oldProjectToDelete = oldProjectToDeleteOptional.flatMap(x -> Optional.of(x.getId()));
        // Stays null until deleteProject returns, so a failure before the delete step skips the
        // rollback in the catch block.
        String transactionId = null;
        prepareForExport(domain);
        try {
            handle.throwCloudExceptionIfCancelled("User cancelled export at the start of export");
            Project project = new Project();
            project.setId(domain.getProjectInformationController().getCurrentProjectInformation().getId().toUuid());
            project.setName(domain.getProjectInformationController().getCurrentProjectInformation().getFileName());
            // The old project's id is passed along. The new id and version are then read back from
            // this same Project object.
            cloudService.createProject(project, oldProjectToDelete);

            String projectId = project.getId().toString();
            String projectVersion = project.getProjectVersion().toString();
            if (projectId == null || projectVersion == null) {
                throw new CloudStorageException(ErrorCode.UNKNOWN_ERROR, "Unknown error when creating new project");
            }
            LOGGER.info("Initial project created with id - " + projectId);

            handle.throwCloudExceptionIfCancelled("User cancelled export at the start of export");

            // Deleted objects are purged and everything else is marked CREATED, so the
            // change-state snapshot in doSynch covers the whole domain and it is uploaded in full
            // to the new project.
            domain.purgeDeletedObjectsFromWholeDomain();
            domain.setStatusForWholeDomain(EntityStatus.CREATED);
            domain.getProjectInformationController().getCurrentProjectInformation().setStatus(EntityStatus.UPDATED);

            // Supplies the new project's id and version, so the uploaded container targets the
            // project just created rather than the id held in memory.
            doSynch(domain, handle, reporter, project.getId(), project.getProjectVersion());

            // The old project is deleted only after the full upload succeeded; deleteProject
            // returns a transaction id that must be committed separately.
            if (oldProjectToDeleteOptional.isPresent()) {
                transactionId = cloudService.deleteProject(oldProjectToDeleteOptional.get().getId(),
                        oldProjectToDeleteOptional.get().getProjectVersion());
                cloudService.commitTransaction(oldProjectToDeleteOptional.get().getId().toString(), transactionId);
            }

        } catch (Exception e) {
            retainOldProject(transactionId, oldProjectToDelete, e);
            if (e instanceof CloudStorageException) {
                throw (CloudStorageException) e;
            }
            throw new CloudStorageException(ErrorCode.UNKNOWN_ERROR, ErrorCode.UNKNOWN_ERROR.getError(), e);
        }
    }

    /**
     * Non-null updateProjectId and projectVersion override the id and version of the outgoing
     * project entity; exportSynch passes nulls. Any exception leaves the domain statuses and undo
     * history untouched.
     */
    private void doSynch(SiteSurveyDomain domain, CancellationHandle handle, DoubleProgressReporter reporter, UUID updateProjectId, Integer projectVersion) throws CloudStorageException, IOException {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            Map<UUID, DataResource> binaryResources = new HashMap<>();
            Map<UUID, DataResource> downloadResources = new HashMap<>();
            // The first snapshot holds only entities in changed states, and the call fills both
            // maps with the resources to send, keyed by id.
            WholeProjectContainer wholeProjectContainer = projectService.getWholeProjectContainerFromInMemoryModel(EntityStatus.CHANGED_STATES, binaryResources, downloadResources);
            if (updateProjectId != null && wholeProjectContainer.getProject() != null) {
                wholeProjectContainer.getProject().setId(updateProjectId);
            }
            if (projectVersion != null && wholeProjectContainer.getProject() != null) {
                wholeProjectContainer.getProject().setProjectVersion(projectVersion);
            }
            // Done after the id overrides, so the statistics attach to the same project entity
            // that is sent.
            addStatisticsToProject(wholeProjectContainer);
            // Each resource is wrapped as a ProjectFile under the same UUID; keys come from a map
            // key set, so toMap never sees a duplicate.
            Map<UUID, ProjectFile> binaryResourcesProjectFiles = binaryResources.keySet().stream()
                    .collect(Collectors.toMap(Function.identity(), x -> new DataResourceProjectFile(binaryResources.get(x))));
            Map<UUID, ProjectFile> downloadResourcesProjectFiles = downloadResources.keySet().stream()
                    .collect(Collectors.toMap(Function.identity(), x -> new DataResourceProjectFile(downloadResources.get(x))));

            // Captured before the server round trip, so the version after the merge can show
            // whether other saves landed in between.
            Integer oldVersion = domain.getProjectInformationController().getCurrentProjectInformation().getProjectVersion();

            WholeProjectContainer wholeProjectContainerFromServer = cloudService.synchProject(projectService, wholeProjectContainer,
                    binaryResourcesProjectFiles, downloadResourcesProjectFiles, reporter, handle, reporter);

            // Progress text is UI state, so it is updated on the JavaFX thread.
            JavaFXUtil.runLaterInJfxThread(() -> reporter.updateTotalProgressText(Messages.getString("EkaConnect.Progress.MergeIncomingChanges")));

            // The second snapshot takes all known live states, not just changed ones, so the
            // merged container describes the full project when it is reparsed.
            WholeProjectContainer wholeProjectContainerFromInMemoryModel = projectService.getWholeProjectContainerFromInMemoryModel(EntityStatus.KNOWN_LIVE_STATES, binaryResources, downloadResources);

            mergeIncomingChanges(wholeProjectContainerFromInMemoryModel, wholeProjectContainerFromServer);
            // Rebuilds the domain from the merged container, running UI-bound work through an
            // executor that waits on the JavaFX thread.
            new ProjectJsonParser(domain, imageManager, new DefaultAntennaTypeLookup(antennaTypeSource), wholeProjectContainerFromInMemoryModel).parseWholeProject(projectService.getBinaryStore(), JavaFXUtil.getJavaFxInvokeLaterAndWaitExecutor());

            // Only when the server returned a configuration do its visualization properties, now
            // parsed into the domain, become the current display preferences.
            if (wholeProjectContainerFromServer.getProjectConfiguration() != null) {
                currentDisplaySettings.setCurrentPreferences(domain.getProjectInformationController().getCurrentProjectInformation().getProjectConfiguration().getVisualizationProperties());
            }
            // After the merge, the domain matches the server, so deleted objects are dropped and
            // every entity is marked as unchanged.
            domain.purgeDeletedObjectsFromWholeDomain();
            domain.setStatusForWholeDomain(EntityStatus.NO_CHANGES);
            Integer newVersion = domain.getProjectInformationController().getCurrentProjectInformation().getProjectVersion();

            // Example: old version 5 and new version 6 means only this upload happened; new
            // version 7 means another version arrived in between, which raises the notification.
            if (oldVersion != null && newVersion != null && newVersion > oldVersion + 1) {
                notificationService.ifPresent(
                        x -> x.addNotification(new EssNotificationBuilder(Messages.getString("EssNotifications.CloudTitle"),
                                        Messages.getString("EssNotifications.NewContentFromCloud"))
                                .setNotificationType(NotificationType.INFO)
                                .createEssNotification()));
            }

            // Undo history is cleared once the domain has been rebuilt, so undo cannot step back
            // across a synch.
            commandExecutor.clearHistory();
        } catch (InvalidProjectFormatException e) {
            throw new CloudStorageException(ErrorCode.INVALID_FORMAT, ErrorCode.INVALID_FORMAT.getError(), e);
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    private void addToRecentProjects(UUID projectId, String filename) {
        // The recently used list is updated on the Swing thread.
        SwingUtilitiesSellenia.invokeLater(() -> recentlyUsedProjects.add(new RemoteProjectEntry(ProjectEntryType.CLOUD, projectId, filename)));
    }

    /**
     * Sums the sizes of all active project files into the project's statistics. Example: files of
     * 100 and 250 bytes give a size of 350. Nothing is set when the container has no project
     * entity.
     */
    private void addStatisticsToProject(WholeProjectContainer wholeProjectContainer) {
        if (wholeProjectContainer.getProject() != null) {
            // AtomicLong serves as a mutable accumulator that the forEach lambda can update.
            AtomicLong size = new AtomicLong(0);
            projectService.getActiveProjectFiles().forEach(x -> size.addAndGet(x.getSize()));
            Statistics statistics = new Statistics();
            statistics.setSize(BigDecimal.valueOf(size.get()));
            wholeProjectContainer.getProject().setStatistics(statistics);
        }
    }

    /**
     * The server's project and configuration replace the local ones only when they were returned.
     * The entity lists are paired by index, so CloudUtils must yield both containers' lists in the
     * same order and count.
     */
    private void mergeIncomingChanges(WholeProjectContainer wholeProjectContainerFromInMemoryModel, WholeProjectContainer wholeProjectContainerFromServer) {
        if (wholeProjectContainerFromServer.getProject() != null) {
            wholeProjectContainerFromInMemoryModel.setProject(wholeProjectContainerFromServer.getProject());
        }

        if (wholeProjectContainerFromServer.getProjectConfiguration() != null) {
            wholeProjectContainerFromInMemoryModel.setProjectConfiguration(wholeProjectContainerFromServer.getProjectConfiguration());
        }

        List<Supplier<List<Base>>> oldVersionContainerLists = CloudUtils.getAllWholeProjectContainerLists(wholeProjectContainerFromInMemoryModel);
        List<Supplier<List<Base>>> incomingContentLists = CloudUtils.getAllWholeProjectContainerLists(wholeProjectContainerFromServer);

        for (int i = 0; i < oldVersionContainerLists.size(); i++) {
            // Local entities are reset to NO_CHANGES first; incoming replacements keep whatever
            // status the server gave them.
            oldVersionContainerLists.get(i).get().forEach(x -> x.setStatus(Base.StatusEnum.NO_CHANGES));
            mergeList(oldVersionContainerLists.get(i).get(), incomingContentLists.get(i).get());
        }
    }

    /**
     * Overlays incoming entities onto the local list by id: a match replaces it in place,
     * otherwise the entity is appended. Example: old [A, B] with incoming [B', C] gives [A, B',
     * C]. A null incoming list leaves the local list as it is.
     */
    private void mergeList(List<Base> oldContentList, List<Base> incomingContentList) {
        if (incomingContentList == null) {
            return;
        }

        Map<UUID, Integer> idToIndex = new HashMap<>();
        // If the local list holds an id twice, the later index wins.
        for (int i = 0; i < oldContentList.size(); i++) {
            idToIndex.put(oldContentList.get(i).getId(), i);
        }

        incomingContentList.stream()
                .map(Base.class::cast)
                .forEach(incomingContent -> {
                    Integer lookupIndex = idToIndex.get(incomingContent.getId());
                    if (lookupIndex != null) {
                        oldContentList.set(lookupIndex, incomingContent);
                    } else {
                        // Appended entities are not added to idToIndex, so two incoming items
                        // sharing a new id are both appended.
                        oldContentList.add(incomingContent);
                    }
                });
    }

    /**
     * Rolls back only when an old project was given and its delete transaction had started; the
     * exception text is sent as the reason.
     */
    private void retainOldProject(String transactionId, Optional<UUID> oldProjectId, Exception e) throws CloudStorageException, IOException {
        if (oldProjectId.isPresent() && transactionId != null) {
            LOGGER.warn("Project export failed. Retaining old project with projectId - " + oldProjectId.get()
                    + " and rolling back transactionId - " + transactionId);
            cloudService.rollBackTransaction(oldProjectId.get().toString(), transactionId, e.toString());
        }
    }

    public VisualizationControl getVisualizationControl() {
        return visualizationControl;
    }
}
