/*
 * Defines the operations on the project currently open in the application: creating, opening,
 * importing, merging, saving, flushing to a working folder, exporting and closing it. It also
 * gives access to the project's file, name, storage handle, history service and analytics
 * tracking. Callers register listeners to hear when the current file changes or a project opens,
 * and closing hooks to take part in closing. It carries the per-file download used by parallel
 * import workers, which share an error reference and counters across a batch.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.progress.DoubleProgressReporter;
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
     * Lets a caller check, before saving to the given path, whether doing so would give the
     * project a new id.
     */
    boolean wouldSavingRegenerateProjectId(String requestedSaveFilePath);
    void newProject(Optional<String> projectName);

    void openProjectFile(Optional<WindowContext> windowContext, File file) throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException;
    /**
     * Same as the two-argument open, but also takes a set that receives the warnings found while
     * opening.
     */
    void openProjectFile(Optional<WindowContext> windowContext, File file, Set<ProjectWarning> projectWarnings) throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException;

    boolean saveProject(File saveToFile, Optional<XrayTraceBuilder> xRayTraceBuilder);
    /**
     * Both report their outcome as a boolean and accept an optional trace builder, so the save can
     * be recorded in a trace when one is given.
     */
    boolean flushToWorkingFolder(Optional<XrayTraceBuilder> xRayTraceBuilder);

    ReadOnlyObjectProperty<ProjectStorageHandle> projectStorageHandleProperty();

    void setProjectStorageHandle(ProjectStorageHandle projectStore);

    void importAirmagnetProject(File fileToImport);
    void mergeData(File dataBlockFile, Optional<WindowContext> windowContext) throws IOException;

    File getCurrentFile();
    String getCurrentProjectName();
    String getCurrentUserName();

    void addCurrentFileUpdateListener(UpdateListener updater);
    void addProjectOpenedListener(UpdateListener updater);

    boolean currentProjectHasLocalFile();

    void setCurrentFile(File selectedFile);

    void close(Runnable onCancel);
    void exportXML(File file) throws IOException;
    void exportWcsStructure(File file, String taskId) throws IOException;

    byte[] collectDebugDataForLastSavingAttempt() throws IOException;

    void addprojectClosingHook(ProjectClosingHook projectClosingHook);
    void removeprojectClosingHook(ProjectClosingHook projectClosingHook);

    void initializeForEkaConnect(String eahauOrgId, boolean enabled);

    /**
     * Does nothing unless an implementation overrides it.
     */
    default void logSelectedToolUsageForPreviousProject(){};

    void regenerateProjectId();

    List<ProjectFile> getActiveProjectFiles();

    boolean isVersionTwo();

    /**
     * The second form also receives a whole project container alongside the warnings set and
     * optional trace builder.
     */
    void openImportedProject(Optional<WindowContext> windowContext,
            Set<ProjectWarning> projectWarnings, Optional<XrayTraceBuilder> xRayTraceBuilder)
            throws IOException, InvalidProjectFormatException,
            UnsupportedProjectFileException;

    void openImportedProject(Optional<WindowContext> windowContext,
            Set<ProjectWarning> projectWarnings, WholeProjectContainer whole,
            Optional<XrayTraceBuilder> xRayTraceBuilder)
            throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException;

    /**
     * ImportBinaryWorker calls this with the batch's shared error reference, its cancellation
     * handle and the shared size tracker as progress, and reads the error reference after it
     * returns.
     */
    void downloadFileFromRemote(InputStream data, String name, CancellationHandle cancelHandle, AtomicReference<Exception> exception, DoubleProgressReporter dialog, long size, AtomicLong progress) throws IOException;

    /**
     * Builds a whole project container from the in-memory model, limited to the given entity
     * statuses.
     */
    WholeProjectContainer getWholeProjectContainerFromInMemoryModel(
            Set<EntityStatus> statusesToExport,
            Map<UUID, DataResource> origMap,
            Map<UUID, DataResource> sharedMap) throws InvalidProjectFormatException;

    ProjectHistoryService getProjectHistoryService();

    void startAnalyticsUsageTask(String taskName);

    void endAnalyticsUsageTask(String taskName);

    void trackUsageForAnalytics(String categoryConstant, String actionConstant, String labelDefault, String s, List<String> list, Long val);

    void setToolContext(ToolContext toolContext);
}
