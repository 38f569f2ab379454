/*
 * A cloud service used for testing that never contacts any server. Each method either does
 * nothing, returns a fixed or empty value, returns null or a new object, or throws
 * CloudStorageException. Listing methods give empty lists. Both authentication calls return false,
 * and the logged-in user is the fixed string "MockImplementation". Project lookup fails with
 * NOT_FOUND, while importing, deleting, activation and usage reporting fail with
 * PRO_INTERNAL_ERROR. Code running against it must cope with these failures and with null results.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.ui.project.AuthObject;
import com.sellenia.sitesurvey.ui.project.AuthRespObject;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.support.ActiveUsageReport;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;

import okhttp3.FormBody;

/**
 * Suppresses the static-analysis rule that flags the empty method bodies in this class.
 */
@SuppressWarnings({"squid:S1186"})
public class TestingCloudService implements CloudService {

	@Override
	public void initialize() {
	}

	@Override
	public void ensureUserInited() {
	}

	@Override
	public List<Project> listAvailableProjects() throws CloudStorageException, IOException {
		return Collections.emptyList();
	}

	@Override
	public void resetTokens(boolean shouldLogout) {
	}

	@Override
	public Project getProjectDescriptor(UUID id) throws CloudStorageException, IOException {
		// Any id gives NOT_FOUND, unlike the other throwing methods, which use PRO_INTERNAL_ERROR.
		throw new CloudStorageException(ErrorCode.NOT_FOUND, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public String getAccessToken() {
		// There is never a token; callers get null.
		return null;
	}

	@Override
	public void createProject(Project projectDescriptor, Optional<UUID> organizationId) throws CloudStorageException, IOException {
		//skeleton method  - no implementation
	}

	@Override
	public WholeProjectContainer synchProject(ProjectService projectService, WholeProjectContainer wholeProjectContainer, Map<UUID, ProjectFile> localFiles, Map<UUID, ProjectFile> remoteFiles, DoubleProgressReporter uploadProgressCounter, CancellationHandle uploadCancellationHandle, DoubleProgressReporter downloadProgressCounter) throws CloudStorageException, IOException {
		// Ignores all of its inputs and touches neither progress reporter. It returns a new empty
		// container whatever files are passed in.
		return new WholeProjectContainer();
	}

	@Override
	public boolean commitTransaction(String transactionKey, String ownerId) throws CloudStorageException, IOException {
		// Reports every commit as not done, for any key or owner.
		return false;
	}

	@Override
	public void rollBackTransaction(String transactionKey, String ownerId, String errorMessage) throws CloudStorageException, IOException {
		//skeleton method  - no implementation
	}

	@Override
	public WholeProjectContainer importWholeProjectContainer(ProjectService projectService, UUID projectID, Optional<Integer> revision, CancellationHandle cancellationHandle, DoubleProgressReporter progressReporter) throws CloudStorageException, IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public String deleteProject(UUID projectId, Integer revision) throws CloudStorageException, IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public boolean authenticateUser(AuthObject authObject, boolean forceRefresh) throws CloudStorageException, IOException {
		return false;
	}

	@Override
	public boolean handleAuthResponse(AuthRespObject authRespObject) throws CloudStorageException, IOException {
		return false;
	}

	// Activation always fails, so no activation bytes are ever produced.
	@Override
	public byte[] getActivation(String productId, String apKey, String operatingSystemId, String operatingSystemVersion, String applicationVersion, String applicationRelease, String locale, String userAgent, int requestedSessionTimeoutSeconds, boolean isMobileDevice) throws CloudStorageException, IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public void releaseActivation(String productId, String activationKey) throws CloudStorageException, IOException {
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public void reportUsage(ActiveUsageReport report) throws CloudStorageException, IOException {
		// Usage reports are always refused with an exception rather than silently dropped.
		throw new CloudStorageException(ErrorCode.PRO_INTERNAL_ERROR, "Ignore Error. This is a mock implementation.");
	}

	@Override
	public ReadOnlyStringProperty loggedInUserProperty() {
		// A new property on each call with a constant value, so a listener added to one instance
		// never sees a change.
		return new SimpleStringProperty("MockImplementation");
	}

	@Override
	public String getLoggedInUser() {
		return "MockImplementation";
	}

	@Override
	public ReadOnlyObjectProperty<UUID> loggedInUserIdProperty() {
		// Unlike the user-name property, the user-id property is null.
		return null;
	}

	@Override
	public void logOut() throws CloudStorageException, IOException {
		//skeleton method  - no implementation
	}

	@Override
	public void dispose() {
		//skeleton method  - no implementation
	}

	@Override
	public ProjectHistoryService getProjectHistoryService() {
		// The setter below keeps nothing, so this stays null even after a history service is set.
		return null;
	}

	@Override
	public void setProjectHistoryService(ProjectHistoryService historyService) {
		//skeleton method  - no implementation

	}

	// The given call is never run, so nothing it would do happens.
	@Override
	public void invokeCallWithAutoLogin(CloudCall call) throws CloudStorageException, IOException {
		//skeleton method  - no implementation
	}

	@Override
	public List<Project> getPageOfAvailableProjects(int offset, String searchField, String searchValue) throws CloudStorageException, IOException {
		// Empty for any offset, search field or search value.
		return Collections.emptyList();
	}

	@Override
	public AuthRespObject fetchOauthAuth(FormBody.Builder builder) {
		return null;
	}

	@Override
	public Observable getLoggedOutEvent() {
		// A new UpdateSupport on each call; nothing in this class fires it, so its subscribers are
		// never notified.
		return new UpdateSupport();
	}

}
