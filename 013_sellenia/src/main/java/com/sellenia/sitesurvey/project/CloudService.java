/*
 * Declares the cloud back end used by the storage handle. It covers project listing, fetching,
 * creation, sync, import, deletion and transactions, plus activation, usage reporting,
 * authentication and login state, trace logging and project history. The storage handle reads
 * project versions from it when polling, checks the logged-in user before saving, lists projects
 * to find a same-named one when replacing, and uses its history service to add and remove save
 * records.
 */
package com.sellenia.sitesurvey.project;

import com.amazonaws.xray.entities.Entity;
import com.sellenia.support.ActiveUsageReport;
import com.sellenia.client.CloudStorageException;
import com.sellenia.commons.event.Observable;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.ui.project.AuthObject;
import com.sellenia.sitesurvey.ui.project.ProjectFile;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;

public interface CloudService {
    
    /** Number of threads used by the service */
    int THREAD_COUNT = 10;
    
    /**
     * The storage handle searches this list by file name to find a cloud project with the same
     * name when asking whether to overwrite.
     */
    List<Project> listAvailableProjects() throws CloudStorageException, IOException;
    
    String getAccessToken();
    
    void ensureUserInited();
    
    /**
     * Called on every poll interval by the storage handle, which compares the returned project
     * version with the local one.
     */
    Project getProjectDescriptor(UUID projectId) throws CloudStorageException, IOException;
    
    void createProject(Project detached, Optional<UUID> replaceProjectId) throws CloudStorageException, IOException;
    
    WholeProjectContainer synchProject(ProjectService projectService, WholeProjectContainer detachedFromDb,
                                       Map<UUID, ProjectFile> cloudObjectMap, Map<UUID, ProjectFile> localObjectMap,
                                       DoubleProgressReporter progressReporter,
                                       CancellationHandle cancellationHandle,
                                       XrayTraceBuilder traceBuilder,
                                       DoubleProgressReporter overallProgress) throws CloudStorageException, IOException;

    boolean commitTransaction(String projectId, String transactionData) throws CloudStorageException, IOException;
    
    void rollBackTransaction(String projectId, String transactionData, String rollbackReason) throws CloudStorageException, IOException;
    
    boolean logEvent(final Entity traceEntity) throws CloudStorageException, IOException;
    
    WholeProjectContainer importWholeProjectContainer(ProjectService projectService,
            UUID projectId, Optional<Integer> cloudProjectVersion,
            CancellationHandle cancel, XrayTraceBuilder traceBuilder, DoubleProgressReporter progressHandle) throws CloudStorageException, IOException;
    
    String deleteProject(UUID projectId, Integer version) throws CloudStorageException, IOException;
    
    byte[] getActivation(String aud, String arch, String version, String pid, String lang, String os, String host, String user,
            int daemonPort, boolean oauth)
                    throws CloudStorageException, IOException;
    
    void releaseActivation(String secretToken, String deviceId)
                    throws CloudStorageException, IOException;
    
    void reportUsage(ActiveUsageReport usage) throws CloudStorageException, IOException;
    
    boolean authenticateUser(AuthObject auth, boolean rememberUser) throws CloudStorageException, IOException;
    
    void logOut() throws CloudStorageException, IOException;
    
    /**
     * Invokes the given call with automatic login.
     */
    void invokeCallWithAutoLogin(CloudCall call) throws CloudStorageException, IOException;
    
    ReadOnlyStringProperty loggedInUserProperty();
    
    /**
     * The storage handle treats a null result as logged out and refuses to save.
     */
    String getLoggedInUser();
    
    ReadOnlyObjectProperty<UUID> loggedInUserIdProperty();

    /**
     * The returned logger is handed to each `XrayTraceBuilder` that a save creates.
     */
    CloudLogger getCloudLogger();
    
    void dispose();

    /**
     * The storage handle adds a LOCAL_SAVE entry through this service before a dirty save and
     * removes it if the save fails.
     */
    ProjectHistoryService getProjectHistoryService();

    void setProjectHistoryService(ProjectHistoryService projectHistoryService);

    String getAnalyticsToken() throws CloudStorageException, IOException;

    Observable getLoggedOutEvent();
    
}
