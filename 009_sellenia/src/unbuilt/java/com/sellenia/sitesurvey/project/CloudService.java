/*
 * Contract for the cloud backend used by the survey application. It covers listing and paging
 * projects, reading a project descriptor, creating, synchronising, importing and deleting
 * projects, and committing or rolling back transactions. It also covers licence activation, usage
 * reporting, OAuth login and logout with observable user state, and access to a replaceable
 * project history service. Every method that talks to the backend declares CloudStorageException
 * and IOException. CloudProjectStorageHandle relies on getProjectDescriptor for version polling,
 * listAvailableProjects for name matching and getLoggedInUser for the login check.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.commons.event.Observable;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.ui.project.AuthObject;
import com.sellenia.sitesurvey.ui.project.AuthRespObject;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.support.ActiveUsageReport;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;

import okhttp3.FormBody;

public interface CloudService {

	/**
	 * Interface fields are implicitly public static final, so this is a constant shared by every
	 * implementation.
	 */
	static final int THREAD_COUNT = 10;

	List<Project> listAvailableProjects() throws CloudStorageException, IOException;

	/**
	 * Cursor-based paging: size bounds the page, and cursor plus direction choose which page comes
	 * back.
	 */
	List<Project> getPageOfAvailableProjects(int size, String cursor, String direction)
			throws CloudStorageException, IOException;

	void resetTokens(boolean partial);

	void initialize();

	String getAccessToken();

	void ensureUserInited();

	/**
	 * Its project version is what the storage handle compares with the local version on every
	 * poll.
	 */
	Project getProjectDescriptor(UUID uuid) throws CloudStorageException, IOException;

	void createProject(Project project, Optional<UUID> replaceUuid)
			throws CloudStorageException, IOException;

	public WholeProjectContainer synchProject(ProjectService projectService, WholeProjectContainer projectContainer,
			Map<UUID, ProjectFile> filesDisk, Map<UUID, ProjectFile> filesRemote, DoubleProgressReporter progressReporter,
			CancellationHandle cancellationHandle, DoubleProgressReporter singleProgressReporter)
			throws CloudStorageException, IOException;

	/**
	 * transactionId and projectId are passed as strings here, while the project methods take
	 * UUIDs.
	 */
	boolean commitTransaction(String transactionId, String projectId) throws CloudStorageException, IOException;

	void rollBackTransaction(String transactionId, String projectId, String reason)
			throws CloudStorageException, IOException;

	WholeProjectContainer importWholeProjectContainer(ProjectService projectService, UUID projectUuid,
			Optional<Integer> versionToImport, CancellationHandle cancellationHandle, DoubleProgressReporter progressReporter)
					throws CloudStorageException, IOException;

	String deleteProject(UUID projectId, Integer previousVersion) throws CloudStorageException, IOException;

	byte[] getActivation(String uuid, String name, String company, String phone, String email, String country,
			String city, String address, int version, boolean purchase)
					throws CloudStorageException, IOException;

	void releaseActivation(String activationId, String uuid) throws CloudStorageException, IOException;

	void reportUsage(ActiveUsageReport activeUsageReport) throws CloudStorageException, IOException;

	AuthRespObject fetchOauthAuth(FormBody.Builder authRequestBody);

	boolean authenticateUser(AuthObject authObject, boolean newAuth) throws CloudStorageException, IOException;

	boolean handleAuthResponse(AuthRespObject authRespObject) throws CloudStorageException, IOException;

	void logOut() throws CloudStorageException, IOException;

	void invokeCallWithAutoLogin(CloudCall cloudCall) throws CloudStorageException, IOException;

	ReadOnlyStringProperty loggedInUserProperty();

	/**
	 * CloudProjectStorageHandle treats a null result as "not logged in" and refuses to sync.
	 */
	String getLoggedInUser();

	ReadOnlyObjectProperty<UUID> loggedInUserIdProperty();

	void dispose();

	ProjectHistoryService getProjectHistoryService();

	/**
	 * Because the service can be swapped, callers such as the storage handle fetch it through the
	 * getter each time they use it, rather than caching it.
	 */
	void setProjectHistoryService(ProjectHistoryService projectHistoryService);

	/**
	 * An event source callers can subscribe to; the storage handle does not use it.
	 */
	Observable getLoggedOutEvent();

}
