package com.sellenia.client;

import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.ui.project.RemoteProjectDescriptor;
import com.sellenia.survey.model.entity.ID;

import java.util.List;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;

/**
 * Access to projects kept in a remote project storage. Operations that can fail throw
 * RemoteProjectStorageException, which may carry a message and alert type to show the user.
 * Availability and free space are exposed as read-only JavaFX properties.
 */
public interface IRemoteProjectStorage {

	/**
	 * Fetch list of projects found in the remote project storage.
	 * @return list of remote projects found in the remote storage or empty list.
	 */
	List<RemoteProjectDescriptor> listAvailableProjects() throws RemoteProjectStorageException;

	/**
	 * Exports project to a remote project storage
	 * @param cancellationHandle
	 * @param files
	 * @param projectId
	 * @param displayName
	 * @param progressReporter
	 * @throws RemoteProjectStorageException
	 */
	void exportProject(CancellationHandle cancellationHandle, List<ProjectFile> files, ID projectId, String displayName, DoubleProgressReporter progressReporter) throws RemoteProjectStorageException;

	/**
	 * Imports selected project from a remote project storage
	 * @param remoteProject project to transfer
	 * @return list of files found in communication area after transfer
	 */
	List<ProjectFile> importProject(RemoteProjectDescriptor remoteProject) throws RemoteProjectStorageException;

	/**
	 * Deletes selected remote project
	 * @param remoteProject project to delete
	 */
	void deleteProject(RemoteProjectDescriptor remoteProject) throws RemoteProjectStorageException;

	/**
	 * Initializes project transfer client for LM. It does not mean that it's availability is checked.
	 */
	void initiateProjectTransfer();

	/**
	 * Disposes all not disposed client objects that are related to remote project storage
	 */
	void flushProjectTransfer();

	/**
	 * Returns property indicating if remote project storage is available.
	 */
	ReadOnlyBooleanProperty enabledProperty();

	/**
	 * Returns property indicating free space label.
	 */
	ReadOnlyStringProperty freeSpaceLabelProperty();

	/**
	 * Sets all properties to default values.
	 */
	void reset();
}
