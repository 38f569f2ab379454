/*
 * Implements CloudService without contacting any remote service. Query and bookkeeping calls
 * return fixed results: empty lists, a new empty project container, false or null. Calls that
 * would fetch, delete, activate or report remote data throw CloudStorageException instead. The
 * logged-in user is always reported as the fixed name MockImplementation. Its only state is a
 * TestingCloudLogger created for this instance.
 */
package com.sellenia.sitesurvey.project;

import com.amazonaws.xray.entities.Entity;
import com.sellenia.support.ActiveUsageReport;
import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.cloud.event.TestingCloudLogger;
import com.sellenia.sitesurvey.ui.project.AuthObject;
import com.sellenia.sitesurvey.ui.project.ProjectFile;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;

public class TestingCloudService implements CloudService {

	private final CloudLogger cloudLogger;

	public TestingCloudService() {
		// The logger is given this service, so getCloudLogger always returns that one instance.
		this.cloudLogger = new TestingCloudLogger(this);
	}

	@Override
	public void ensureUserInited() {
		// NO-OP
	}

	@Override
	public List<Project> listAvailableProjects() throws CloudStorageException, IOException {
		// An immutable empty list, so callers that try to add to it get an exception.
		return Collections.emptyList();
	}

	@Override
	public Project getProjectDescriptor(UUID id) throws CloudStorageException, IOException {
		// Fails with NOT_FOUND for any id, unlike the other throwing methods, which use
		// PRO_INTERNAL_ERROR.
		throw new CloudStorageException(ErrorCode.NOT_FOUND, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public String getAccessToken() {
		// No token exists, so callers get null rather than a string.
		return null;
	}

	@Override
	public void createProject(Project project, Optional<UUID> projectId) throws CloudStorageException, IOException {

	}

	@Override
	public WholeProjectContainer synchProject(ProjectService projectService,
											  WholeProjectContainer projectContainer, Map<UUID, ProjectFile> remoteFiles,
											  Map<UUID, ProjectFile> fileMap, DoubleProgressReporter progressReporter,
											  CancellationHandle cancellationHandle, XrayTraceBuilder xray,
											  DoubleProgressReporter doubleProgressReporter) throws CloudStorageException, IOException {
		return new WholeProjectContainer();
	}

	@Override
	public boolean commitTransaction(String id, String version) throws CloudStorageException, IOException {
		// Always reports the transaction as not committed.
		return false;
	}

	@Override
	public void rollBackTransaction(String id, String version,
									String optionalExceptionMessage) throws CloudStorageException, IOException
	{

	}

	@Override
	public boolean logEvent(Entity traceEntity) throws CloudStorageException, IOException {
		return false;
	}

	@Override
	public WholeProjectContainer importWholeProjectContainer(ProjectService projectService, UUID projectId,
			Optional<Integer> revision, CancellationHandle cancellationHandle,
			XrayTraceBuilder xray, DoubleProgressReporter progressReporter) throws CloudStorageException, IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public String deleteProject(UUID projectid, Integer revision) throws CloudStorageException, IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public boolean authenticateUser(AuthObject authObject, boolean rememberDevice) throws CloudStorageException,
			IOException {
		return false;
	}

	/**
	 * Never yields activation bytes; each call throws.
	 */
	@Override
	public byte[] getActivation(String produtKey, String hardwareId, String workGroup, String name, String version,
			String osVersion, String language, String country, int daysToExpire, boolean allowOfflineUse) throws CloudStorageException,
			IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public void releaseActivation(String productKey, String hardwareId) throws CloudStorageException, IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public void reportUsage(ActiveUsageReport usageInformations) throws CloudStorageException, IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public void logOut() throws CloudStorageException, IOException {

	}

	@Override
	public void invokeCallWithAutoLogin(CloudCall cloudCall) throws CloudStorageException, IOException {

	}

	@Override
	public ReadOnlyStringProperty loggedInUserProperty() {
		return new SimpleStringProperty("MockImplementation");
	}

	@Override
	public String getLoggedInUser() {
		return "MockImplementation";
	}

	@Override
	public ReadOnlyObjectProperty<UUID> loggedInUserIdProperty() {
		// No user id property is provided; callers get null.
		return null;
	}

	@Override
	public CloudLogger getCloudLogger() {
		return this.cloudLogger;
	}


	@Override
	public void dispose() {
	}

	@Override
	public ProjectHistoryService getProjectHistoryService() {
		return null;
	}

	@Override
	public void setProjectHistoryService(ProjectHistoryService projectHistoryService) {
	}

	@Override
	public String getAnalyticsToken() throws CloudStorageException, IOException {
		return null;
	}

	@Override
	public Observable getLoggedOutEvent() {
		return new UpdateSupport();
	}
}
