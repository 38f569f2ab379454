/*
 * Interface for the active project's lifecycle: creating, opening from a file, Sidekick or the
 * cloud, merging, saving, flushing, closing and exporting. It also covers listeners, closing
 * hooks, storage handles, history, analytics tracking and cloud container conversion. It extends
 * ActiveProject, so implementations also serve as the active project.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.project.json.DataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.ToolContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ReadOnlyObjectProperty;

public interface ProjectService extends ActiveProject {

    String UNTITLED_PROJECT_NAME = "Untitled";

    /**
     * Takes a version string and answers with a boolean, to be checked before a save.
     */
    boolean wouldSavingRegenerateProjectId(String version);

    /**
     * The cloud project id is optional and may be empty.
     */
    void newProject(Optional<String> cloudProjectId);

    /**
     * Both open overloads may throw IOException, InvalidProjectFormatException or
     * UnsupportedProjectFileException. The second also takes a set of ProjectWarning, which
     * compares by type and parameters.
     */
    void openProjectFile(Optional<WindowContext> windowContext, File file)
            throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException;

    void openProjectFile(Optional<WindowContext> windowContext, File file, Set<ProjectWarning> warnings)
            throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException;

    /**
     * Success is reported as a boolean rather than as an exception, unlike the open methods.
     */
    boolean saveProject(File file);

    boolean flushToWorkingFolder();

    /**
     * The storage handle is exposed as a read-only observable property, and
     * setProjectStorageHandle is its only setter here.
     */
    ReadOnlyObjectProperty<ProjectStorageHandle> projectStorageHandleProperty();

    void setProjectStorageHandle(ProjectStorageHandle saveHandle);

    /**
     * Merges the existing in-memory project with the project from the specified
     * file
     */
    void mergeData(File other, Optional<WindowContext> parent) throws IOException;

    File getCurrentFile();

    String getCurrentProjectName();

    String getCurrentUserName();

    void addProjectSwitchListener(UpdateListener listener);

    void addProjectOpenedListener(UpdateListener listener);

    void addProjectStorageChangeListener(UpdateListener listener);

    void removeProjectOpenedListener(UpdateListener listener);

    boolean currentProjectHasLocalFile();

    void setCurrentFile(File file);

    /**
     * Completion is reported through the given Runnable, not through a return value.
     */
    void close(Runnable action);

    void exportWcsStructure(File file, String regionId) throws IOException;

    /**
     * Returns raw bytes and may throw IOException.
     */
    byte[] collectDebugDataForLastSavingAttempt() throws IOException;

    /**
     * Hooks use the same ProjectClosingHook type that ProjectClosingHookHelper counts down before
     * its close action runs.
     */
    void addProjectClosingHook(ProjectClosingHook closingHook);

    void removeProjectClosingHook(ProjectClosingHook closingHook);

    /**
     * Initializes the service for ekaConnect sessions
     *
     * @param ekaConnectionId the connectionID of the ekaConnect session
     */
    void initializeForEkaConnect(String ekaConnectionId, boolean enabled);

    void regenerateProjectId();

    List<ProjectFile> getActiveProjectFiles();

    boolean isVersionTwo();

    /**
     * Both remote open methods fill a set of ProjectWarning. The cloud variant also takes the
     * WholeProjectContainer, the same type ProjectOpenController.parseCloudData parses from.
     */
    void openSidekickProject(Optional<WindowContext> windowContext, Set<ProjectWarning> sidekickProjwarnings)
            throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException;

    void openCloudProject(Optional<WindowContext> windowCon, Set<ProjectWarning> cloudProjwarnings, WholeProjectContainer container)
            throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException;

    /**
     * Takes the response stream, a destination name, a cancellation handle, an AtomicReference for
     * a failure cause, a progress reporter, and a task limit with a shared AtomicLong progress
     * counter.
     */
    void downloadFileFromRemote(final InputStream body, String destinationFileName, CancellationHandle cancellationHandle, AtomicReference<Exception> cause, DoubleProgressReporter progress, long taskLimit, AtomicLong taskProgress) throws IOException;

    boolean fileExistsInWorkingDirectory(String attachmentFileNameInProject);

    /**
     * Builds a cloud container from the in-memory model, given a set of entity statuses and two
     * UUID-keyed resource maps. May throw InvalidProjectFormatException.
     */
    WholeProjectContainer getWholeProjectContainerFromInMemoryModel(Set<EntityStatus> entityStatuses, Map<UUID, DataResource> pinResources, Map<UUID, DataResource> move) throws InvalidProjectFormatException;

    ProjectHistoryService getProjectHistoryService();

    void startAnalyticsUsageTask(String actionId);

    void endAnalyticsUsageTask(String actionId);

    void trackUsageForAnalytics(String type, String category, String actionName, EventLocation location, List<String> label, Long actionValue);

    void setToolContext(ToolContext toolContext);

    /**
     * The default does nothing, so implementations override it only when they track tool usage.
     */
    default void logSelectedToolUsageForPreviousProject() {
    }

    ProjectInformation getCurrentProjectInformation();

    void syncLocalRequirementTemplatesToProject();

    void refreshProjectSessionDataOnSave(EventLocation esxSaveReason);
}
