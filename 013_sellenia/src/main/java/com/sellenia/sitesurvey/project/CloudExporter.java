/*
 * Uploads the in-memory site survey domain to cloud storage, either as an incremental synch
 * against an existing cloud project or as a clean export that first creates a new cloud project.
 * Both public export paths call prepareForExport to copy the current display preferences and
 * grouping logics into the project configuration, and then call doSynch. doSynch sends a container
 * of changed entities through CloudService, merges the returned changes into a container of all
 * live entities, and reparses that container into the domain. Visualization updates are blocked
 * while doSynch runs. A clean export deletes the older same-named project only after the upload
 * succeeds, and rolls back that deletion transaction if a later step fails.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.progress.TaskService;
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
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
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
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.accesspoint.CommandHistory;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CloudExporter {

    private static final Logger LOGGER = Logger.getLogger(CloudExporter.class);

    private final CloudService cloudService;
    private final ProjectService projectService;
    private final ImageManager imageManager;
    private final AntennaTypeSource antennaTypeSource;
    private final CommandHistory commandExecutor;
    private final TaskService taskService;
    /**
     * When this Optional is empty, doSynch skips the new-content notification and does nothing
     * else differently.
     */
    private final Optional<EssNotificationService> notificationService;
    private final VisualizationControl visualizationControl;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final GroupingLogicFactory groupingLogicFactory;
    /**
     * Entries are added on the Swing event thread, never on the calling export thread.
     */
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;


    public CloudExporter(CloudService cloudService,
                         ProjectService projectService,
                         ImageManager imageManager,
                         AntennaTypeSource antennaTypeSource,
                         CommandHistory commandExecutor,
                         TaskService taskService,
                         Optional<EssNotificationService> notificationService,
                         VisualizationControl visualizationControl,
                         CurrentDisplaySettings currentDisplaySettings,
                         GroupingLogicFactory groupingLogicFactory,
                         RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects) {
        this.cloudService = cloudService;
        this.projectService = projectService;
        this.imageManager = imageManager;
        this.antennaTypeSource = antennaTypeSource;
        this.commandExecutor = commandExecutor;
        this.taskService = taskService;
        this.notificationService = notificationService;
        this.visualizationControl = visualizationControl;
        this.currentDisplaySettings = currentDisplaySettings;
        this.groupingLogicFactory = groupingLogicFactory;
        this.recentlyUsedProjects = recentlyUsedProjects;
    }

    /**
     * Check with cloud if the domain can be saved incrementally
     * Throws Cloud Storage exceptions if unclear if true or false
     * @param domain current project domain
     * @return whether can synch
     */
    public boolean canSynch(SiteSurveyDomain domain) throws CloudStorageException, IOException {
        // The descriptor is fetched only as a probe and then discarded. Only NOT_FOUND means
        // false. Any other cloud error is rethrown, so a network or server failure is never read
        // as "project absent" and does not lead to an unneeded clean export.
        try {
            cloudService.getProjectDescriptor(domain.getProjectInformation().getActiveProjectInformation().getId().toUuid());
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
     * Writes the current visualization preferences and the names of every grouping logic in use
     * into the active project configuration. It must run before doSynch, because doSynch builds
     * its upload container from the in-memory model and so picks up these settings. It also tags
     * the trace segment with the project id and name.
     */
    private void prepareForExport(SiteSurveyDomain domain, XrayTraceBuilder builder, String loggerSegmentName) {
        final ID id = domain.getProjectInformation().getActiveProjectInformation().getId();
        final String name = domain.getProjectInformation().getActiveProjectInformation().getFileName();
        builder.setProjectInformation(id.toUuid(), name, "1.4.0");
        domain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().setVisualizationProperties(this.currentDisplaySettings.getCurrentPreferences());
        domain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().setEnabledGroupingLogics(groupingLogicFactory.getAllUsedLogics().stream().map(logic -> logic.getName()).collect(Collectors.toSet()));
        builder.append(loggerSegmentName + " - Project: " + name + " with ID: " + id);
    }

    /**
     * Incremental path for a project that already exists in the cloud (see canSynch). It passes
     * null id and version, so the uploaded container keeps the domain's own project id and
     * version.
     */
    public void exportSynch(SiteSurveyDomain domain, CancellationHandle cancellationHandle, XrayTraceBuilder builder, DoubleProgressReporter progressReporter) throws CloudStorageException, IOException {
        LOGGER.info("Attempting incremental synch of project");
        prepareForExport(domain, builder, "Synch upload");
        doSynch(domain, cancellationHandle, builder, progressReporter, null, null);

        // Update recently used projects
        final ProjectInformation activeProjectInformation = domain.getProjectInformation().getActiveProjectInformation();
        // Reached only if doSynch returned without throwing, so a failed synch never adds a
        // recent-projects entry.
        addToRecentProjects(activeProjectInformation.getId().toUuid(), activeProjectInformation.getFileName());
    }

    public void exportClean(SiteSurveyDomain domain, CancellationHandle cancellationHandle, XrayTraceBuilder builder, DoubleProgressReporter progressReporter, Optional<Project> oldProject) throws CloudStorageException, IOException {
        LOGGER.info("Attempting clean export of project");
        // Empty when there is no older same-named project to replace; retainOldProject then has
        // nothing to roll back.
        final Optional<UUID> oldProjectId = oldProject.flatMap(project -> Optional.of(project.getId()));
        // Stays null until the deletion transaction exists; retainOldProject treats null as
        // "nothing to roll back".
        String oldProjectDeleteTransactionId = null;

        prepareForExport(domain, builder, "Clean upload");
        try {
            cancellationHandle.throwCloudExceptionIfCancelled("User cancelled export at the start of export");
            builder.append("Creating a new project for dirty saving");
            final Project project = new Project();
            project.setId(domain.getProjectInformation().getActiveProjectInformation().getId().toUuid());
            project.setName(domain.getProjectInformation().getActiveProjectInformation().getFileName());
            // The new project takes the active project's UUID and file name. Its id and version
            // are read back from the same object after the call.
            cloudService.createProject(project, oldProjectId);
            final String projectId = project.getId().toString();
            final String projectVersion = project.getProjectVersion().toString();

            if (projectId == null || projectVersion == null) {
                throw new CloudStorageException(ErrorCode.UNKNOWN_ERROR, "Unknown error when creating new project");
            }
            builder.append("New project ID: " + projectId);
            // Records the new project id on the trace segment, so failures after this point can be
            // tied to it.
            EntityUtils.setNewProjectId(builder.getSegment(), UUID.fromString(projectId));
            LOGGER.info("Initial project created with id - " + projectId);

            cancellationHandle.throwCloudExceptionIfCancelled("User cancelled export at the start of export");
            builder.append("Uploading the full project data");
            // Deleted objects are purged and the rest are marked CREATED, so every entity counts
            // as a change. The CHANGED_STATES container built in doSynch then carries the whole
            // domain into the empty new project, not just recent edits.
            domain.purgeDeletedObjectsFromWholeDomain();
            domain.setStatusForWholeDomain(EntityStatus.CREATED);
            domain.getProjectInformation().getActiveProjectInformation().setStatus(EntityStatus.UPDATED);
            // The explicit id and version make the uploaded container's project point at the
            // project just created, not at whatever the domain held before.
            doSynch(domain, cancellationHandle, builder, progressReporter, project.getId(), project.getProjectVersion());

            //Delete the old project
            if (oldProject.isPresent()) {
                builder.append("There is an existing project with the same name (" + oldProject.get().getId() + "). Creating transaction for deleting it.");
                oldProjectDeleteTransactionId = cloudService.deleteProject(oldProject.get().getId(), oldProject.get().getProjectVersion());
                builder.append("Deletion transaction ID: " + oldProjectDeleteTransactionId);
                builder.append("Committing the transaction for deleting the old project.");
                // The commit status is only written to the trace, and the code does not wait for
                // the deletion to finish.
                builder.append("Successfully committed the transaction for deleting the old project. Commit status is: " + cloudService.commitTransaction(oldProject.get().getId().toString(), oldProjectDeleteTransactionId) + ". We dont wait for it to finalize.");
            }
            else {
                builder.append("There are no existing projects with the same name.");
            }
        } catch (Exception e) {
            builder.addErrorDetailsToSegment(e);
            retainOldProject(oldProjectDeleteTransactionId, oldProjectId, builder, e);
            if (e instanceof CloudStorageException) {
                throw (CloudStorageException)e;
            } else {
                throw new CloudStorageException(ErrorCode.UNKNOWN_ERROR, ErrorCode.UNKNOWN_ERROR.getError(), e);
            }
        }
    }

    /**
     * Order matters: build the changed-entity container, upload it and receive incoming changes,
     * rebuild the full live container, merge, reparse into the domain, and only then mark
     * everything NO_CHANGES. newProjectId and newProjectVersion are null for an incremental synch.
     */
    private void doSynch(SiteSurveyDomain domain, CancellationHandle cancellationHandle, XrayTraceBuilder builder, DoubleProgressReporter progressReporter, UUID newProjectId, Integer newProjectVersion) throws CloudStorageException, IOException {
        // Paired with the finally block, so visualization updates are unblocked on every exit
        // path, including exceptions.
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            final Map<UUID, DataResource> dataResourcesFromModelMap = new HashMap<>();
            final Map<UUID, DataResource> extraDataResourcesFromModelMap = new HashMap<>();
            // Only entities in CHANGED_STATES go into this container. The two maps are filled by
            // this call with the data resources the model references, and are reused for the
            // second container below.
            final WholeProjectContainer currentWholeContainer = projectService.getWholeProjectContainerFromInMemoryModel(EntityStatus.CHANGED_STATES, dataResourcesFromModelMap, extraDataResourcesFromModelMap);
            if (newProjectId != null && currentWholeContainer.getProject() != null) {
                currentWholeContainer.getProject().setId(newProjectId);
            }
            if (newProjectVersion != null && currentWholeContainer.getProject() != null) {
                currentWholeContainer.getProject().setProjectVersion(newProjectVersion);
            }
            addStatisticsToProject(currentWholeContainer);
            // Each data resource is wrapped as a ProjectFile under the same UUID key, which is the
            // form synchProject expects for the upload.
            final Map<UUID, ProjectFile> dataResourceFiles = dataResourcesFromModelMap.keySet().stream().collect(Collectors.toMap(Function.identity(), key -> new DataResourceProjectFile(dataResourcesFromModelMap.get(key))));
            final Map<UUID, ProjectFile> extraDataResourceFiles = extraDataResourcesFromModelMap.keySet().stream().collect(Collectors.toMap(Function.identity(), key -> new DataResourceProjectFile(extraDataResourcesFromModelMap.get(key))));
            // Captured before the upload so the version jump can be measured once the parse has
            // updated the domain.
            final Integer previousVersion = domain.getProjectInformation().getActiveProjectInformation().getProjectVersion();
            final WholeProjectContainer incomingChanges = cloudService.synchProject(projectService, currentWholeContainer, dataResourceFiles, extraDataResourceFiles, progressReporter, cancellationHandle, builder, progressReporter);

            // Merge incoming changes to the current model changes
            JavaFXUtil.runLaterInJfxThread(() -> progressReporter.updateTotalProgressText(Messages.getString("EkaConnect.Progress.MergeIncomingChanges")));
            // This second container uses KNOWN_LIVE_STATES, which covers all live entities and not
            // just changed ones. After merging, it describes the whole project, so reparsing it
            // rebuilds the full domain.
            final WholeProjectContainer wholeContainerAfterExport = projectService.getWholeProjectContainerFromInMemoryModel(EntityStatus.KNOWN_LIVE_STATES, dataResourcesFromModelMap, extraDataResourcesFromModelMap);
            mergeIncomingChanges(wholeContainerAfterExport, incomingChanges);

            // Parse the model from the merged container to make sure everything is in sync
            builder.append("Applying changes to the active domain model");
            // Reparsing from the merged container makes the domain reflect both local edits and
            // server changes. A format error here is converted to INVALID_FORMAT in the catch
            // below.
            final ProjectJsonParser projectJsonParser = new ProjectJsonParser(domain, imageManager, taskService, new DefaultAntennaTypeLookup(antennaTypeSource), wholeContainerAfterExport);
            projectJsonParser.parseWholeProject(projectService.getBinaryStore(), new InvokingThreadExecutor());
            // This is the reverse of prepareForExport. It runs only when the server sent a
            // configuration; in that case the parsed visualization preferences and grouping logics
            // are pushed back into the live UI settings.
            if (incomingChanges.getProjectConfiguration() != null) {
                this.currentDisplaySettings.setCurrentPreferences(domain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().getVisualizationProperties());
                final Set<String> enabledGroupingLogics = domain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().getEnabledGroupingLogics();
                groupingLogicFactory.enableGroupingLogicsFrom(enabledGroupingLogics.toArray(new String[enabledGroupingLogics.size()]));
            }

            domain.purgeDeletedObjectsFromWholeDomain();
            // After a successful merge, nothing is pending. The next synch then sends only edits
            // made from this point on.
            domain.setStatusForWholeDomain(EntityStatus.NO_CHANGES);

            final Integer afterVersion = domain.getProjectInformation().getActiveProjectInformation().getProjectVersion();
            // The upload itself is expected to raise the version by one. Example: previous 5 and
            // after 6 gives no notification. Previous 5 and after 7 means other versions arrived
            // from the cloud, so the user is notified. A null on either side suppresses the check.
            if (previousVersion != null
                    && afterVersion != null
                    && afterVersion > previousVersion + 1) {
                // No notification if match
                notificationService.ifPresent(essNotificationService -> essNotificationService.addNotification(new EssNotificationBuilder(Messages.getString("EssNotifications.CloudTitle"), Messages.getString("EssNotifications.NewContentFromCloud"))
                                .setNotificationType(NotificationType.INFO).createEssNotification()));
            }
            // The undo history is cleared because the domain has just been rebuilt from the merged
            // container.
            commandExecutor.clearHistory();
        } catch (InvalidProjectFormatException ipfe) {
            builder.addErrorDetailsToSegment(ipfe);
            throw new CloudStorageException(ErrorCode.INVALID_FORMAT, ErrorCode.INVALID_FORMAT.getError(), ipfe);
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    /**
     * The entry is created and added on the Swing event thread.
     */
    private void addToRecentProjects(UUID projectId, String projectName) {
        SwingUtilities.invokeLater(() -> {
            final RemoteProjectEntry existingEntry = new RemoteProjectEntry(ProjectEntryType.CLOUD, projectId, projectName);
            recentlyUsedProjects.add(existingEntry);
        });
    }

    /**
     * The project size is the sum of the sizes of all active project files; for example, files of
     * 100, 250 and 50 give 400. AtomicLong serves as a mutable accumulator inside the lambda.
     * Nothing is set when the container has no project.
     */
    private void addStatisticsToProject(WholeProjectContainer currentWholeContainer) {
        if (currentWholeContainer.getProject() != null) {
            // Add statistics.
            final AtomicLong size = new AtomicLong(0);
            projectService.getActiveProjectFiles().forEach(file -> size.addAndGet(file.getSize()));
            final Statistics statistics = new Statistics();
            statistics.setSize(BigDecimal.valueOf(size.get()));
            currentWholeContainer.getProject().setStatistics(statistics);
        }
    }

    /**
     * The project and its configuration are replaced whole when the server sent them. Every other
     * entity list is merged item by item by id.
     */
    private void mergeIncomingChanges(WholeProjectContainer wholeContainerAfterSync, WholeProjectContainer incomingChanges) {
        // Merge project and project configuration
        if (incomingChanges.getProject() != null) {
            wholeContainerAfterSync.setProject(incomingChanges.getProject());
        }
        if (incomingChanges.getProjectConfiguration() != null) {
            wholeContainerAfterSync.setProjectConfiguration(incomingChanges.getProjectConfiguration());
        }

        // Merge all other lists
        final List<Supplier<List<? extends Base>>> allWholeProjectContainerLists = CloudUtils.getAllWholeProjectContainerLists(wholeContainerAfterSync);
        final List<Supplier<List<? extends Base>>> incomingContainerLists = CloudUtils.getAllWholeProjectContainerLists(incomingChanges);
        for (int index = 0; index < allWholeProjectContainerLists.size(); index++) {

            // Set all items in target container to have status of NO_CHANGES - this will lead to only items actually changed to be overridden
            allWholeProjectContainerLists.get(index).get().forEach(item -> ((Base) item).setStatus(Base.StatusEnum.NO_CHANGES));
            final List targetList = allWholeProjectContainerLists.get(index).get();
            final List sourceList = incomingContainerLists.get(index).get();
            mergeList(targetList, sourceList);
        }
    }

    @SuppressWarnings("unchecked")
    private void mergeList(List targetList, List<?> sourceList) {
        // Source container does not contain the list at all
        if (sourceList == null) {
            return;
        }
        final Map<UUID, Integer> indexForId = new HashMap<>();
        for(int index = 0; index < targetList.size(); index++) {
            indexForId.put(((com.sellenia.ess.model.Base) targetList.get(index)).getId(), index);
        }
        sourceList.stream().map(com.sellenia.ess.model.Base.class::cast).forEach(changedBase -> {
            final Integer index = indexForId.get(changedBase.getId());
            if (index != null) {
                targetList.set(index, changedBase);
            } else {
                targetList.add(changedBase);
            }
        });
    }

    /**
     * A rollback happens only when an old project existed and its deletion transaction was
     * created, meaning the failure came after deleteProject returned. The original exception text
     * is passed along as the rollback reason.
     */
    private void retainOldProject(String oldProjectDeleteTransactionId, Optional<UUID> oldProjectId, XrayTraceBuilder builder, Exception e) throws CloudStorageException, IOException {
        if (oldProjectId.isPresent() && oldProjectDeleteTransactionId != null) {
            builder.append("Rolling back transaction for deleting the old versoin of the project");
            LOGGER.warn("Project export failed. Retaining old project with projectId - " + oldProjectId.get() + " and rolling back transactionId - " + oldProjectDeleteTransactionId);
            cloudService.rollBackTransaction(oldProjectId.get().toString(), oldProjectDeleteTransactionId, e.toString());
        }
    }

    public VisualizationControl getVisualizationControl() {
        return visualizationControl;
    }
}
