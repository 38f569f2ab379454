/*
 * Stores survey projects on a connected Sidekick device, one folder per project under the projects
 * root, and lists, imports, exports and deletes those projects through StorageCommandHelper
 * commands. An export keeps the previous copy recoverable through file-name prefixes. Existing
 * files are renamed to NOCHANGE_, OLD_ or DELETED_, and uploads are written as NEW_ files while a
 * DIRTY marker file exists. Afterwards the files are either finalized or rolled back.
 * cleanUpProject reads these prefixes before every import or export, so a transfer that was cut
 * short is resolved the next time that folder is used. Each public operation brackets its device
 * traffic with initiateProjectTransfer and flushProjectTransfer, which suspend and restore
 * scanning.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.RemoteProjectStorageException;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageFileObject;
import com.sellenia.esp2.packet.control.CtrlStorageInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageListRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageSaveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageTransmitRespObject;
import com.sellenia.ess.model.ProjectContainer;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.support.SidekickProtocolException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static javafx.scene.control.Alert.AlertType.ERROR;

/**
 * Implements IRemoteProjectStorage for Sidekick devices. projectList is shared state:
 * listAvailableProjects fills it, and exportProject later reads it to find a same-named project
 * stored in another folder.
 */
public class SidekickImportExportManager implements IRemoteProjectStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(SidekickImportExportManager.class);
    
    /**
     * Root folder on the device; a project's folder is this root, File.separator and the folder
     * name taken from its ID or descriptor file name.
     */
    private static final String SIDEKICK_ROOT_PATH = "projects";
    private static final String PROJECT_JSON = "project.json";
    /**
     * Prefix removed from the ID's string form to get the folder name; its length of 4 is why
     * exportProject skips four characters past it.
     */
    private static final String PREFIX_ID = "ID: ";
    /**
     * Marker file name; while a file of this name exists in a project folder, that folder's
     * prefixed files count as an unfinished export and are rolled back by cleanUpProject.
     */
    private static final String FILE_DIRTY = "DIRTY";
    
    /**
     * True while at least one device in the constructor's list reports storage support; listener
     * updates go through the JavaFX thread.
     */
    final ReadOnlyBooleanWrapper enabled = new ReadOnlyBooleanWrapper(false);
    private final ReadOnlyBooleanProperty enabledReadOnly = enabled.getReadOnlyProperty();
    
    /**
     * Text of the form "free/ total" for the device storage, or null when the info request failed,
     * and reset to empty by reset().
     */
    private final ReadOnlyStringWrapper freeStorageLabel = new ReadOnlyStringWrapper("");
    private final ReadOnlyStringProperty freeSpaceLabelReadOnly = freeStorageLabel.getReadOnlyProperty();
    
    /**
     * Sends every storage command and suspends or restores scanning; every method here goes
     * through this one helper.
     */
    private StorageCommandHelper commandHelper;
    /**
     * Scratch field written just before the label update is queued; the queued lambda reads the
     * field when it runs, not a captured copy.
     */
    private String spaceInfo;
    /**
     * Filled by the last listAvailableProjects call and cleared at its start; exportProject's
     * replace check sees only that last listing.
     */
    List<RemoteProjectDescriptor> projectList = new ArrayList<>();
    
    /**
     * Sets the initial enabled state from the devices present now, then keeps it current through a
     * list listener, so the property tracks plugging and unplugging without polling.
     */
    public SidekickImportExportManager(ObservableList<SidekickDevice> sidekickDeviceList) {
        commandHelper = new StorageCommandHelper();
        //Check if sidekick is connected and supporting storage
        for (SidekickDevice sidekickDevice : sidekickDeviceList) {
            if (sidekickDevice.getCapabilities().supportsStorage()) {
                enabled.set(true);
                break;
            }
        }
        sidekickDeviceList.addListener(
                new ListChangeListener<SidekickDevice>() {
                    
                    @Override
                    public void onChanged(Change<? extends SidekickDevice> c) {
                        // A single Change can carry several add and remove steps, so each step is
                        // handled in turn.
                        while (c.next()) {
                            if (c.wasAdded()) {
                                for (SidekickDevice sidekickDevice : c.getAddedSubList()) {
                                    if (sidekickDevice.getCapabilities().supportsStorage()) {
                                        JavaFXUtil.runLaterInJfxThread(() -> enabled.set(true));
                                    }
                                }
                            }
                            if (c.wasRemoved()) {
                                // Despite its name, this is true only when no device left in the
                                // list supports storage, and that is the case that turns the
                                // property off.
                                boolean hasStorageSupportingDevice = sidekickDeviceList
                                        .stream()
                                        .noneMatch(device -> device.
                                                getCapabilities()
                                                .supportsStorage());
                                if (hasStorageSupportingDevice) {
                                    JavaFXUtil.runLaterInJfxThread(() ->
                                            enabled.set(false));
                                }
                            }
                        }
                    }
                }
        );
    }
    
    /**
     * Renames a file inside projectFilePath on the device. It throws only when the response
     * carries both an error and an error code, so a null response counts as success for every
     * caller.
     */
    private void handleMoveFile(String projectFilePath, String oldName, String newName)
            throws SidekickProtocolException {
        // Build the full source and destination paths
        String oldNamePath = projectFilePath + File.separator + oldName;
        String newNamePath = projectFilePath + File.separator + newName;
        CtrlStorageMoveRespObject moveResponse = commandHelper.sendStorageMove(oldNamePath, newNamePath);
        if (moveResponse != null
            && moveResponse.getError().isPresent()
            && moveResponse.getErrorCode().isPresent()) {
            LOGGER.debug("Error code received while renaming.");
            throw new SidekickProtocolException("Error received while renaming file " + oldName
                                                + " with errorCode -  " + moveResponse.getErrorCode().get());
        }
    }
    
    /**
     * Deletes a file or folder by full device path and throws as soon as the response carries an
     * error code; a null response is not treated as failure.
     */
    private void handleDeleteFile(String filePath) throws SidekickProtocolException {
        CtrlStorageDeleteRespObject deleteResponse = commandHelper.sendStorageDelete(filePath);
        if (deleteResponse != null && deleteResponse.getErrorCode().isPresent()) {
            LOGGER.error(deleteResponse.getErrorCode().get() + " received while deleting." + filePath);
            throw new SidekickProtocolException("Error received while deleting file " + filePath
                                                + " with errorCode -  " + deleteResponse.getErrorCode().get());
        }
    }
    
    /**
     * Fetches the contents of a file opened earlier, using the request id from the open response;
     * returns null when the receive command gives no response.
     */
    private InputStream getPayloadFromSidekick(int requestId) {
        InputStream is = null;
        CtrlStorageReceiveRespObject receiveResponse = commandHelper.sendStorageReceive(requestId);
        if (receiveResponse != null) {
            is = receiveResponse.getPayload();
        }
        return is;
    }
    
    private CtrlStorageOpenRespObject sendOpenRequest(String path) {
        return commandHelper.sendStorageOpen(path);
    }
    
    /**
     * Sorts one entry by its name prefix. Any name without one of the four prefixes, including the
     * DIRTY marker itself, goes to filesToDelete.
     */
    private void assignFileToListByPrefix(RemoteProjectDescriptor rpd,
                                          List<RemoteProjectDescriptor> oldFiles,
                                          List<RemoteProjectDescriptor> filesToDelete,
                                          List<RemoteProjectDescriptor> noChangeList,
                                          List<RemoteProjectDescriptor> newFileList,
                                          List<RemoteProjectDescriptor> deletedFileList) {
        if (rpd.getFileName().startsWith("OLD_")) {
            oldFiles.add(rpd);
        } else if (rpd.getFileName().startsWith("NOCHANGE_")) {
            noChangeList.add(rpd);
        } else if (rpd.getFileName().startsWith("NEW_")) {
            newFileList.add(rpd);
        } else if (rpd.getFileName().startsWith("DELETED_")) {
            deletedFileList.add(rpd);
        } else {
            filesToDelete.add(rpd);
        }
    }
    
    /**
     * This method collects the files from Sidekick path and separates them into self-explanatory lists
     * based on their prefix
     *
     * @param path
     * @param oldFiles
     * @param filesToDelete
     * @param noChangeList
     * @param newFileList
     * @param deletedFileList
     */
    private void collectFilesFromSidekickPathByPrefix(String path,
                                                      List<RemoteProjectDescriptor> oldFiles,
                                                      List<RemoteProjectDescriptor> filesToDelete,
                                                      List<RemoteProjectDescriptor> noChangeList,
                                                      List<RemoteProjectDescriptor> newFileList,
                                                      List<RemoteProjectDescriptor> deletedFileList) {
        // An error or missing response gives an empty list here, so a folder that does not exist
        // yet yields no entries and nothing is renamed or deleted.
        List<CtrlStorageFileObject> sidekickControlFiles = getControlFilesFromListResponse(path);
        for (CtrlStorageFileObject object : sidekickControlFiles) {
            RemoteProjectDescriptor rpd = convertToProjectDescriptor(object);
            String tempPath = path + File.separator + object.getName().get();
            // Only entries whose type equals CtrlStorageFileObject.b get a full path and are
            // sorted; others are skipped.
            if (object.getType().get() == CtrlStorageFileObject.b) {
                rpd.setSidekickFilePath(tempPath);
                assignFileToListByPrefix(rpd, oldFiles, filesToDelete, noChangeList, newFileList, deletedFileList);
            }
        }
    }
    
    /**
     * This method matches the local project files with the files in sidekick
     * to prepare the lists required for storage action. On the way it renames the existing
     * sidekick files with a NOCHANGE_, OLD_ or DELETED_ prefix
     *
     * @param localProjectFiles
     * @param sidekickControlFiles
     * @param projectTransferPath
     * @param renameOldFiles
     * @param uploadNewFiles
     * @param uploadedFiles
     * @param renameDeletedFiles
     * @throws SidekickProtocolException
     */
    private void populateListsForStorageActionAndRenameSidekickFiles(List<ProjectFile> localProjectFiles,
                                                                     List<CtrlStorageFileObject> sidekickControlFiles,
                                                                     String projectTransferPath,
                                                                     List<String> renameOldFiles,
                                                                     List<ProjectFile> uploadNewFiles,
                                                                     List<ProjectFile> uploadedFiles,
                                                                     List<String> renameDeletedFiles)
            throws SidekickProtocolException, IOException {
        // These flags live outside the loop and are reset at its end, so each local file starts
        // with fileExists and skipProjectFile both false.
        boolean skipProjectFile = false;
        boolean fileExists = false;
        boolean checksumDiff;
        for (ProjectFile projectFile : localProjectFiles) {
            // A local file without an MD5 hash compares as the empty string, which never matches a
            // non-empty device hash, so that file is always renamed to OLD_ and uploaded again.
            String projectFileCheckSum = projectFile.getMd5Hash().orElse("");
            checksumDiff = false;
            // This file entry object will give us the checksum of the file (if it exists on the Sidekick)
            CtrlStorageFileObject fileEntry = null;
            // Names are matched case-insensitively; with "A.json" on the device and "a.json"
            // locally, the device file is renamed to OLD_a.json using the local spelling.
            for (CtrlStorageFileObject control : sidekickControlFiles) {
                if (control.getName().get().equalsIgnoreCase(projectFile.getName())) {
                    fileExists = true;
                    fileEntry = control;
                    break;
                }
            }
            // If the file exists on the Sidekick:
            // 1) Same checksum - rename it with NOCHANGE_ and skip it from upload
            // 2) Different or missing checksum - rename it with OLD_
            if (fileExists) {
                // Same hash: the file is renamed to NOCHANGE_ and added to uploadedFiles, which
                // finalize and rollback later treat as the list of unchanged files to rename back.
                if (fileEntry.getHash().isPresent()) {
                    if (projectFileCheckSum.equalsIgnoreCase(fileEntry.getHash().get())) {
                        skipProjectFile = true;
                        checksumDiff = false;
                        LOGGER.debug("Renaming to NOCHANGES_ - " + projectFile.getName() + " as checksum is same.");
                        handleMoveFile(projectTransferPath, projectFile.getName(), "NOCHANGE_" + projectFile.getName());
                        //Keep track of the unchanged file
                        uploadedFiles.add(projectFile);
                    } else {
                        checksumDiff = true;
                    }
                }
                // If checksum is not present on the Sidekick then by default we assume checksum is different
                else {
                    checksumDiff = true;
                }
                // If the sidekick checksum is different we rename the existing file with OLD_
                if (checksumDiff) {
                    LOGGER.debug("Renaming to OLD_ - " + projectFile.getName() + " as checksum is not same.");
                    handleMoveFile(projectTransferPath, projectFile.getName(), "OLD_" + projectFile.getName());
                    renameOldFiles.add(projectTransferPath + File.separator + "OLD_" + projectFile.getName());
                }
            }
            // Files that are new, or whose device copy was renamed to OLD_, are queued for upload;
            // NOCHANGE_ files are not.
            if (!skipProjectFile) {
                uploadNewFiles.add(projectFile);
            }
            // The reset must run after the skip check above; otherwise one matched file would mark
            // every later file as existing.
            fileExists = false;
            skipProjectFile = false;
        }
        // This loop reviews the files the Sidekick has to see if it has any files not in the local project,
        // if that's the case they are deleted files so we rename and add it to the delete list
        for (CtrlStorageFileObject obj : sidekickControlFiles) {
            // The listing was taken before the renames above, so these are still the original
            // names. Any device file with no local counterpart becomes DELETED_name, and its full
            // path is recorded for finalize or rollback.
            String objectName = obj.getName().get();
            for (ProjectFile projectFile : localProjectFiles) {
                if (obj.getName().get().equalsIgnoreCase(projectFile.getName())) {
                    fileExists = true;
                    break;
                }
            }
            if (!fileExists) {
                handleMoveFile(projectTransferPath, objectName, "DELETED_" + objectName);
                renameDeletedFiles.add(projectTransferPath + File.separator + "DELETED_" + obj.getName().get());
            }
            fileExists = false;
        }
    }
    
    /**
     * Returns true only when free space (total minus used) is at least the required byte count.
     * With total 1000 and used 600, a request of 400 passes and one of 401 fails. A null response
     * also returns false, so exportProject reports it as a disk space error.
     */
    private boolean checkSidekickStorage(long localStorageSize) throws SidekickProtocolException {
        boolean enoughStorage = false;
        long totalValue;
        long usedValue;
        CtrlStorageInfoRespObject infoResponse = commandHelper.sendStorageInfo();
        if (infoResponse != null) {
            if (infoResponse.getError().isPresent() || infoResponse.getErrorCode().isPresent()) {
                throw new SidekickProtocolException("Error received while checking storage space "
                                                    + " with errorCode -  " + infoResponse.getErrorCode().get());
            }
            totalValue = infoResponse.getTotal().get();
            usedValue = infoResponse.getUsed().get();
            if (totalValue - usedValue >= localStorageSize) {
                enoughStorage = true;
            }
        }
        return enoughStorage;
    }
    
    /**
     * Builds the free/total label from one info request. Any error code, or a null response,
     * clears the label to null instead.
     */
    private void showSidekickStorageInfoAsLabel() {
        CtrlStorageInfoRespObject infoResponse = commandHelper.sendStorageInfo();
        if (infoResponse != null && !infoResponse.getErrorCode().isPresent()) {
            long totalValue;
            long usedValue;
            totalValue = infoResponse.getTotal().get();
            usedValue = infoResponse.getUsed().get();
            spaceInfo = DataQuantityFormatter.toStringWithMultiplier(totalValue - usedValue,
                                                                     "B") + "/ "
                        + DataQuantityFormatter.toStringWithMultiplier(totalValue, "B");
        } else {
            spaceInfo = null;
        }
        // Property changes are handed to the JavaFX thread because callers may run on a worker
        // thread.
        JavaFXUtil.runLaterInJfxThread(() -> freeStorageLabel.set(spaceInfo));
    }
    
    /**
     * Copies the entries of one device folder into a new list. A null response, an error code or a
     * missing file array each give an empty list, never null.
     */
    private List<CtrlStorageFileObject> getControlFilesFromListResponse(String path) {
        CtrlStorageListRespObject listResponse = commandHelper.sendStorageList(path);
        List<CtrlStorageFileObject> sidekickControlFiles = new ArrayList<>();
        if (listResponse != null) {
            if (listResponse.getErrorCode().isPresent()) {
                return sidekickControlFiles;
            }
            if (listResponse.getFiles().isPresent()) {
                for (CtrlStorageFileObject object : listResponse.getFiles().get()) {
                    LOGGER.debug("ControlFile - " + object);
                    sidekickControlFiles.add(object);
                }
            }
        }
        return sidekickControlFiles;
    }
    
    /**
     * Puts the folder back to its pre-export state: OLD_ and DELETED_ files get their names back,
     * NOCHANGE_ files get their names back, and uploaded NEW_ files are deleted. Any failure is
     * rethrown as one generic SidekickProtocolException.
     */
    private void rollbackOriginalProject(List<ProjectFile> renameOldFiles,
                                         List<ProjectFile> renameNoChangeFiles,
                                         List<String> newFilesNames,
                                         List<String> renameDeletedFiles,
                                         String projectTransferPath) throws SidekickProtocolException {
        try {
            for (ProjectFile file : renameOldFiles) {
                handleMoveFile(projectTransferPath, "OLD_" + file.getName(), file.getName());
            }
            for (String deletedFiles : renameDeletedFiles) {
                // Entries are full paths, so the path is split at its last separator. For example,
                // projects/p1/DELETED_a.json becomes the folder projects/p1, the name
                // DELETED_a.json and the new name a.json.
                int lastIndex = deletedFiles.lastIndexOf(File.separator);
                if (lastIndex >= 0) {
                    String originalName = deletedFiles.substring(lastIndex + 1);
                    handleMoveFile(deletedFiles.substring(0, lastIndex), originalName,
                                   originalName.substring("DELETED_".length()));
                }
            }
            // These are the unchanged files that were renamed to NOCHANGE_ during list
            // preparation.
            for (ProjectFile file : renameNoChangeFiles) {
                handleMoveFile(projectTransferPath, "NOCHANGE_" + file.getName(),
                               file.getName());
            }
            for (String file : newFilesNames) {
                //We need to delete the new files
                handleDeleteFile(projectTransferPath + File.separator + file);
            }
        } catch (Exception e) {
            LOGGER.debug("Exception occurred while restoring state. " + e.getMessage());
            throw new SidekickProtocolException("Error received while rollback ");
        }
    }
    
    /**
     * Commits a successful export: NEW_ uploads and NOCHANGE_ files take their plain names, then
     * OLD_ and DELETED_ files are removed. renameNewFiles holds bare names relative to the folder,
     * while the OLD_ and DELETED_ lists hold full paths.
     */
    private void finalizeNewProject(List<String> renameOldFiles,
                                    List<ProjectFile> renameNoChangeFiles,
                                    List<String> renameNewFiles,
                                    List<String> renameDeletedFiles,
                                    String projectTransferPath)
            throws SidekickProtocolException {
        for (String newFile : renameNewFiles) {
            handleMoveFile(projectTransferPath, newFile, newFile.replace("NEW_", ""));
        }
        for (ProjectFile noChangeFiles : renameNoChangeFiles) {
            handleMoveFile(projectTransferPath, "NOCHANGE_" + noChangeFiles.getName(), noChangeFiles.getName());
        }
        // OLD_ and DELETED_ entries are full paths, so they are deleted directly without prefixing
        // projectTransferPath.
        for (String oldFiles : renameOldFiles) {
            handleDeleteFile(oldFiles);
        }
        for (String deletedFile : renameDeletedFiles) {
            handleDeleteFile(deletedFile);
        }
    }
    
    /**
     * Strips whichever of the four prefixes the name contains, checking OLD_, NEW_, DELETED_ and
     * NOCHANGE_ in that order. A name with none of them is left alone, so passing the unprefixed
     * list here only logs.
     */
    private void renameFiles(List<RemoteProjectDescriptor> renameFilesList, String projectTransferPath)
            throws SidekickProtocolException {
        for (RemoteProjectDescriptor existingFiles : renameFilesList) {
            String oldName = existingFiles.getFileName();
            if (oldName.contains("OLD_")) {
                handleMoveFile(projectTransferPath, oldName, oldName.replace("OLD_", ""));
            } else if (oldName.contains("NEW_")) {
                handleMoveFile(projectTransferPath, existingFiles.getFileName(), oldName.replace("NEW_", ""));
            } else if (oldName.contains("DELETED_")) {
                handleMoveFile(projectTransferPath, existingFiles.getFileName(), oldName.replace("DELETED_", ""));
            } else if (oldName.contains("NOCHANGE_")) {
                handleMoveFile(projectTransferPath, existingFiles.getFileName(), oldName.replace("NOCHANGE_", ""));
            } else {
                LOGGER.debug("No need to rename file as it does not have a prefix");
            }
        }
    }
    
    /**
     * Descriptors carry bare file names, so the folder path is added in front of each before
     * deleting.
     */
    private void deleteFiles(List<RemoteProjectDescriptor> deleteFilesList, String projectTransferPath)
            throws SidekickProtocolException {
        for (RemoteProjectDescriptor deleteFiles : deleteFilesList) {
            handleDeleteFile(projectTransferPath + File.separator + deleteFiles.getFileName());
        }
    }
    
    /**
     * Reads project.json from the folder named by rpd and copies its id, name, history fields and
     * schema version into rpd. Any failure while reading or parsing is caught and returns false,
     * so the caller skips that folder.
     */
    private boolean loadProjectDataFromFile(String sidekickProjectValuesPath, RemoteProjectDescriptor rpd) {
        boolean isValidProject = false;
        CtrlStorageOpenRespObject openRespObj =
                sendOpenRequest(sidekickProjectValuesPath + File.separator + rpd.getFileName() +
                                File.separator + PROJECT_JSON);
        if (openRespObj != null && !openRespObj.getErrorCode().isPresent()) {
            try {
                // The open response supplies the request id; the contents come from a separate
                // receive command.
                InputStream inputStream = getPayloadFromSidekick(openRespObj.getRequestId().get());
                if (inputStream != null) {
                    byte[] bytes = IOUtils.readToByteArray(inputStream);
                    ProjectContainer newProject = JsonHelper.fromJson(new String(bytes), ProjectContainer.class);
                    rpd.setId(newProject.getProject().getId());
                    rpd.setProjectName(newProject.getProject().getName());
                    rpd.setModifiedAt(newProject.getProject().getHistory().getModifiedAt());
                    rpd.setModifiedBy(newProject.getProject().getHistory().getModifiedBy());
                    rpd.setSchemaVersion(newProject.getProject().getSchemaVersion());
                    rpd.setCreatedBy(newProject.getProject().getHistory().getCreatedBy());
                    isValidProject = true;
                }
            } catch (Exception e) {
                LOGGER.debug("Not a valid directory. Ignoring.");
            }
        }
        return isValidProject;
    }
    
    /**
     * Uploads one file as NEW_<name> and returns true on failure, which is the reverse of a
     * success flag. A null save or transmit response, an error in either response, or a device
     * hash that differs from the local MD5 all count as failure.
     */
    private boolean saveToSidekick(List<String> newFilesNames, ProjectFile projectFile, String projectTransferPath,
                                   DoubleProgressReporter progressReporter)
            throws IOException, SidekickProtocolException {
        boolean errorCondition = false;
        String checksum = projectFile.getMd5Hash().orElse("");
        String newFileName = "NEW_" + projectFile.getName();
        String remotePath = projectTransferPath + File.separator + newFileName;
        CtrlStorageSaveRespObject saveResponse = commandHelper.sendStorageSave(remotePath);
        if (saveResponse != null) {
            if (saveResponse.getError().isPresent() || saveResponse.getErrorCode().isPresent()) {
                LOGGER.error(saveResponse.getError().get());
                errorCondition = true;
            } else {
                int dataSize = Long.valueOf(projectFile.getSize()).intValue();
                InputStream is = projectFile.getData();
                //Transmit the request
                CtrlStorageTransmitRespObject transmitResponse =
                        commandHelper.sendStorageTransmit(is, dataSize);
                if (transmitResponse != null) {
                    if (transmitResponse.getError().isPresent() || transmitResponse.getErrorCode().isPresent()) {
                        LOGGER.error(transmitResponse.getError().get());
                        errorCondition = true;
                    } else {
                        //Now we check the checksum
                        if (transmitResponse.getHash().isPresent()) {
                            // A hash comparison runs only when the device returns a hash; with no
                            // hash, a completed transmit counts as success.
                            if (!checksum.equalsIgnoreCase(transmitResponse.getHash().get())) {
                                errorCondition = true;
                            }
                        }
                        // The name is recorded even when the hash check failed, so a rollback also
                        // deletes that mismatched NEW_ file.
                        newFilesNames.add(newFileName);
                        progressReporter.taskProgressSecondary(100);
                    }
                } else {
                    errorCondition = true;
                }
            }
        } else {
            errorCondition = true;
        }
        return errorCondition;
    }
    
    /**
     * Lists projects in the root folder. Only entries of type CtrlStorageFileObject.a whose
     * project.json loads are kept. On any failure the error is rethrown as
     * RemoteProjectStorageException carrying the localized list error text.
     */
    @Override
    public List<RemoteProjectDescriptor> listAvailableProjects() throws RemoteProjectStorageException {
        // Clearing first means a failed listing leaves projectList empty rather than holding stale
        // entries.
        projectList.clear();
        String sidekickProjectValuesPath = SIDEKICK_ROOT_PATH;
        CtrlStorageListRespObject sideKickListResponse = null;
        try {
            // Initialize the process to list projects
            initiateProjectTransfer();
            long folderCount = 0;
            sideKickListResponse = commandHelper.sendStorageList(sidekickProjectValuesPath);
            if (sideKickListResponse != null && !sideKickListResponse.getError().isPresent() && !sideKickListResponse.getErrorCode().isPresent()) {
                if (sideKickListResponse.getFiles().isPresent()) {
                    CtrlStorageFileObject[] files = sideKickListResponse.getFiles().get();
                    for (CtrlStorageFileObject f : files) {
                        RemoteProjectDescriptor rpd = convertToProjectDescriptor(f);
                        if (f.getType().get() == CtrlStorageFileObject.a) {
                            boolean isValid =
                                    loadProjectDataFromFile(sidekickProjectValuesPath, rpd);
                            if (isValid) {
                                projectList.add(rpd);
                            }
                        }
                    }
                }
            }
            // If successful we call the required functions
            JavaFXUtil.runLaterInJfxThread(() -> {
                // Refresh the free storage label with scanning suspended
                initiateProjectTransfer();
                // This lambda runs later on the JavaFX thread, possibly after the finally block
                // has already restored scanning, so it suspends and restores scanning itself
                // around the info request.
                showSidekickStorageInfoAsLabel();
                flushProjectTransfer();
            });
            // The same list object is returned and kept, so later calls that clear it also change
            // the list the caller holds.
            return projectList;
            // Throw exception if something is wrong
        } catch (Exception e) {
            LOGGER.error("Exception while list projects: ", e);
            throw new RemoteProjectStorageException(sidekickMessage("Sidekick.UI.Alert.ListError", e),
                                                    ERROR, e);
        } finally {
            // The end operation for list projects
            flushProjectTransfer();
        }
    }
    
    /**
     * Prefixes the localized text for key to the device's own message for e when one is available;
     * otherwise only the localized text is returned.
     */
    public static String sidekickMessage(String key, Exception e) {
        String text = Sidekick.getEspMessage(e);
        if (text != null) {
            text = Messages.getString(key) + " " + text;
        } else {
            text = Messages.getString(key);
        }
        return text;
    }
    
    /**
     * Copies name, size and type into a new descriptor. Name, size and type are read with get(),
     * while the hash is set only when present.
     */
    private RemoteProjectDescriptor convertToProjectDescriptor(CtrlStorageFileObject fileObject) {
        RemoteProjectDescriptor remoteProjectDescriptorRemoteFileDescriptor =
                new RemoteProjectDescriptor();
        remoteProjectDescriptorRemoteFileDescriptor.setFileName(fileObject.getName().get());
        remoteProjectDescriptorRemoteFileDescriptor.setSize(fileObject.getSize().get());
        remoteProjectDescriptorRemoteFileDescriptor.setFileType(fileObject.getType().get());
        if (fileObject.getHash().isPresent()) {
            remoteProjectDescriptorRemoteFileDescriptor.setHash(fileObject.getHash());
        }
        return remoteProjectDescriptorRemoteFileDescriptor;
    }
    
    /**
     * Starts a transfer bracket; each public operation calls this first and calls
     * flushProjectTransfer at its end.
     */
    @Override
    public void initiateProjectTransfer() {
        commandHelper.suspendScanning();
    }
    
    /**
     * Creates the empty DIRTY marker in the project folder. Returns true only when both the save
     * and the transmit responses are present and free of errors.
     */
    private boolean saveDirtyFileToSidekick(String sidekickUploadPath) throws IOException {
        boolean done = false;
        String dirtyFileName = sidekickUploadPath + File.separator + FILE_DIRTY;
        CtrlStorageSaveRespObject saveResponse = commandHelper.sendStorageSave(dirtyFileName);
        if (saveResponse != null && !saveResponse.getError().isPresent() && !saveResponse.getErrorCode().isPresent()) {
            // This stream reports end of data at once, and since available() is not overridden it
            // returns 0, so a zero-length file is sent.
            InputStream is = new InputStream() {
                @Override
                public int read() {
                    return -1;
                }
            };
            CtrlStorageTransmitRespObject transmitResponse = commandHelper.sendStorageTransmit(is, is.available());
            if (transmitResponse != null && (!transmitResponse.getError().isPresent() && !transmitResponse.getErrorCode().isPresent())) {
                LOGGER.debug("DIRTY file saved on sidekick");
                done = true;
            }
        }
        return done;
    }
    
    /**
     * Resolves leftovers from an earlier export of this folder. If DIRTY exists, the earlier
     * upload is treated as unfinished and the old state is restored; otherwise it is treated as
     * complete and the prefixed files are committed.
     */
    private void cleanUpProject(String projectTransferPath) throws SidekickProtocolException {
        List<RemoteProjectDescriptor> renameOldFiles = new ArrayList<>();
        List<RemoteProjectDescriptor> deleteFiles = new ArrayList<>();
        List<RemoteProjectDescriptor> renameNoChangeFiles = new ArrayList<>();
        List<RemoteProjectDescriptor> renameNewFiles = new ArrayList<>();
        List<RemoteProjectDescriptor> renameDeletedFiles = new ArrayList<>();
        // The arguments are in a different order from the parameters. The local renameDeletedFiles
        // receives the unprefixed entries (including DIRTY), and the local deleteFiles receives
        // the DELETED_ entries; the branches below rely on that mapping.
        collectFilesFromSidekickPathByPrefix(projectTransferPath, renameOldFiles, renameDeletedFiles,
                                             renameNoChangeFiles, renameNewFiles, deleteFiles);
        // The test opens the marker file; any open response without an error code counts as the
        // marker being present.
        boolean dirtyFileExists = isDirtyExists(projectTransferPath);
        if (!dirtyFileExists) {
            //Remove the NEW_ string prefix
            renameFiles(renameNewFiles, projectTransferPath);
            renameFiles(renameNoChangeFiles, projectTransferPath);
            renameFiles(renameDeletedFiles, projectTransferPath);
            deleteFiles(renameOldFiles, projectTransferPath);
            deleteFiles(deleteFiles, projectTransferPath);
        } else {
            // We do -
            // 1. Rename OLD files back (Remove prefix OLD)
            // 2. Rename NOCHANGE files back (Remove prefix NOCHANGE)
            // 3. Rename others back (Remove prefix DELETED)
            // 4. Delete NEW files
            // 5. Delete DIRTY file
            renameFiles(renameOldFiles, projectTransferPath);
            renameFiles(renameNoChangeFiles, projectTransferPath);
            renameFiles(deleteFiles, projectTransferPath);
            deleteFiles(renameNewFiles, projectTransferPath);
            handleDeleteFile(projectTransferPath + File.separator + FILE_DIRTY);
        }
    }
    
    /**
     * Sums the sizes the local files report, in bytes. For example, files of 1200 and 800 bytes
     * need 2000.
     */
    private long getTotalSize(List<ProjectFile> files) {
        long requiredSpace = 0;
        for (ProjectFile file : files) {
            //size in bytes
            requiredSpace += file.getSize();
        }
        return requiredSpace;
    }
    
    /**
     * Turns the OLD_ paths recorded during list preparation back into the matching ProjectFile
     * objects, which is the form rollbackOriginalProject expects.
     */
    private List<ProjectFile> filesRenamedToOld(List<ProjectFile> files, List<String> renameOldFiles,
                                                String projectTransferPath) {
        List<ProjectFile> renamed = new ArrayList<>();
        for (ProjectFile file : files) {
            if (renameOldFiles.contains(projectTransferPath + File.separator + "OLD_" + file.getName())) {
                renamed.add(file);
            }
        }
        return renamed;
    }
    
    /**
     * Runs the whole export under one scanning suspension. The steps are: space check, cleanup of
     * earlier leftovers, same-name check, prefix renames, the DIRTY marker, NEW_ uploads, then
     * either commit or rollback. Every failure, including the storage exceptions thrown inside,
     * leaves as a RemoteProjectStorageException with the generic error text.
     */
    @Override
    public void exportProject(CancellationHandle cancellationHandle, List<ProjectFile> projectFiles, ID projectId,
                              String projectName, DoubleProgressReporter doubleProgressReporter)
            throws RemoteProjectStorageException {
        List<ProjectFile> uploadNewFiles = new ArrayList<>();
        List<ProjectFile> uploadedFiles = new ArrayList<>();
        List<String> renameNewFiles = new ArrayList<>();
        List<String> renameDeletedFiles = new ArrayList<>();
        List<String> renameOldFiles = new ArrayList<>();
        boolean errorCondition;
        boolean replace = false;
        RemoteProjectDescriptor replaceDescriptor = null;
        String newProjectName = "";
        try {
            // Initialize the process to export files
            initiateProjectTransfer();
            // Check first if there is enough storage
            long totalImportSize = getTotalSize(projectFiles);
            // Generates exception if there is space problem. Stops
            if (!checkSidekickStorage(totalImportSize)) {
                // Generate exception - for insufficient disk space.
                throw new RemoteProjectStorageException(Messages.getString("Sidekick.UI.Alert.DiskSpaceError"),
                                                        ERROR);
            }
            // We first get the project name
            String tempProjectName = projectName;
            // Derives the folder name from the ID's text: for "ID: 42" the text after "ID: " is
            // "42", and text without that prefix is used unchanged.
            String tempProjectId = projectId.toString();
            if (tempProjectId.contains(PREFIX_ID)) {
                int index = tempProjectId.indexOf(PREFIX_ID);
                if (index >= 0) {
                    tempProjectId = tempProjectId.substring(index + 4);
                }
            }
            String projectTransferPath = SIDEKICK_ROOT_PATH + File.separator + tempProjectId;
            // This must run before the device listing and renames below, so that prefixed files
            // from an interrupted earlier export are not mistaken for current project files.
            cleanUpProject(projectTransferPath);
            // Check for replace by comparing names
            for (RemoteProjectDescriptor pd : projectList) {
                // Only the first case-insensitive name match is considered. If it lives in another
                // folder, that folder is removed after a successful export; if it is this same
                // folder, nothing is replaced.
                newProjectName = pd.getProjectName();
                String projectId1 = pd.getFileName();
                if (tempProjectName.equalsIgnoreCase(newProjectName)) {
                    // If same names but in different folders - we set replace to true
                    if (!tempProjectId.equals(projectId1)) {
                        replace = true;
                        replaceDescriptor = pd;
                    }
                    break;
                }
            }
            // If user cancels then we return
            if (cancellationHandle.isCancelled()) {
                // No renames have happened yet, so returning here leaves the device unchanged.
                return;
            }
            //Collect the list of local files which need to be uploaded
            populateListsForStorageActionAndRenameSidekickFiles(projectFiles,
                                                                getControlFilesFromListResponse(projectTransferPath),
                                                                projectTransferPath, renameOldFiles,
                                                                uploadNewFiles, uploadedFiles,
                                                                renameDeletedFiles);
            // If user cancels then we return
            if (cancellationHandle.isCancelled()) {
                // Renames are already done but nothing is uploaded, so renameNewFiles is still
                // empty and the rollback only restores names.
                rollbackOriginalProject(filesRenamedToOld(uploadNewFiles, renameOldFiles, projectTransferPath),
                                        uploadedFiles, renameNewFiles, renameDeletedFiles, projectTransferPath);
                return;
            }
            //Let's upload the files once the DIRTY marker is saved
            errorCondition = false;
            // The marker must exist before any NEW_ file is written; if the export stops midway,
            // cleanUpProject then knows to roll back.
            boolean dirtyFileSaved = saveDirtyFileToSidekick(projectTransferPath);
            errorCondition = !dirtyFileSaved;
            if (dirtyFileSaved) {
                int totalCount = uploadNewFiles.size();
                // The counter is read and advanced inside the JavaFX lambdas, which run one after
                // another. With 3 files the total progress reads 1 of 3, 2 of 3 and 3 of 3 at
                // fractions 0.33, 0.67 and 1.0.
                AtomicInteger transferCount = new AtomicInteger(1);
                //Saves files
                for (ProjectFile pFile : uploadNewFiles) {
                    if (cancellationHandle.isCancelled()) {
                        // Cancelling mid-upload returns without a rollback; the DIRTY marker
                        // stays, so the next cleanUpProject on this folder restores the old files
                        // and deletes the NEW_ ones.
                        return;
                    }
                    String taskId = "export_" + pFile.getName();
                    double progressUnits = 1.0;
                    doubleProgressReporter.taskStarted(taskId, "", progressUnits);
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        int currentCount = transferCount.get();
                        String fullProgressMessage = MessageFormat.format(
                                Messages.getString("EkaConnect.Progress.Total"), Integer.toString(currentCount),
                                Integer.toString(totalCount));
                        doubleProgressReporter.updateTotalProgressDetails(
                                (double) transferCount.getAndIncrement() / totalCount,
                                fullProgressMessage);
                    });
                    // Uploads stop at the first file that fails; files already sent are listed in
                    // renameNewFiles for the rollback.
                    errorCondition = saveToSidekick(renameNewFiles, pFile, projectTransferPath,
                                                    doubleProgressReporter);
                    if (errorCondition) {
                        break;
                    }
                }
                // The marker is deleted here only when the upload succeeded; after a failure it
                // stays until the rollback below has finished.
                String filePath = projectTransferPath + File.separator + FILE_DIRTY;
                // Uploading is over, so we delete the DIRTY file
                if (!errorCondition) {
                    handleDeleteFile(filePath);
                }
            }
            // errorCondition also stays true when the marker could not be saved, so that case
            // takes the rollback branch with nothing uploaded.
            if (!errorCondition) {
                finalizeNewProject(renameOldFiles, uploadedFiles, renameNewFiles, renameDeletedFiles,
                                   projectTransferPath);
                //If replace is true then, we delete the original folder on Sidekick
                if (replace) {
                    // Runs only after this folder is committed, so the earlier copy under another
                    // folder is removed only when the new one is complete.
                    deleteProject(replaceDescriptor);
                }
            } else {//We rollback to the original project
                if (replace) {
                    //Delete the newly transferred files and folder
                    RemoteProjectDescriptor rpd1 = new RemoteProjectDescriptor();
                    // On failure in the replace case, the whole target folder is removed by its
                    // folder name, rather than being restored file by file.
                    rpd1.setFileName(tempProjectId);
                    deleteProject(rpd1);
                } else {
                    // We still have the options to roll back to the original project
                    rollbackOriginalProject(filesRenamedToOld(uploadNewFiles, renameOldFiles, projectTransferPath),
                                            uploadedFiles, renameNewFiles,
                                            renameDeletedFiles, projectTransferPath);
                    // The marker is removed only after the rollback has finished, so a crash
                    // during the rollback still leaves DIRTY for cleanUpProject.
                    if (dirtyFileSaved) {
                        handleDeleteFile(projectTransferPath + File.separator + FILE_DIRTY);
                    }
                }
                // This exception is caught just below and wrapped again with the generic error
                // message.
                throw new RemoteProjectStorageException(Messages.getString("Sidekick.UI.Alert.TransmitError"),
                                                        ERROR);
            }
        } catch (Exception e) {
            // Any exception from the steps above, including cancellation-free failures in
            // rollback, ends up here and is wrapped with the generic error text.
            LOGGER.error("IO Exception while exporting ", e);
            throw new RemoteProjectStorageException(sidekickMessage("Sidekick.UI.Alert.GenericError", e), ERROR, e);
        } finally {
            // The end operation for export projects
            flushProjectTransfer();
        }
    }
    
    /**
     * Removes a project folder named by the descriptor's file name. Each listed entry is deleted
     * first, then the folder itself.
     */
    @Override
    public void deleteProject(RemoteProjectDescriptor projectDescriptor)
            throws RemoteProjectStorageException {
        try {
            initiateProjectTransfer();
            // Delete the folder
            String fullPath = SIDEKICK_ROOT_PATH + File.separator + projectDescriptor.getFileName();
            List<CtrlStorageFileObject> sidekickControlFiles = getControlFilesFromListResponse(fullPath);
            for (CtrlStorageFileObject object : sidekickControlFiles) {
                handleDeleteFile(fullPath + File.separator + object.getName().get());
            }
            // The folder is deleted only after all its listed entries, since each delete is issued
            // separately.
            handleDeleteFile(fullPath);
        } catch (Exception e) {
            LOGGER.warn("Exception while deleting", e);
            throw new RemoteProjectStorageException(sidekickMessage("Sidekick.UI.Alert.DeleteError", e),
                                                    ERROR, e);
        } finally {
            flushProjectTransfer();
        }
    }
    
    /**
     * Checks for the marker by opening it; an error code or a null response means no marker.
     */
    private boolean isDirtyExists(String projectPath) {
        String path = projectPath + File.separator + SidekickImportExportManager.FILE_DIRTY;
        boolean exists = false;
        CtrlStorageOpenRespObject openDirtyFileResponse = sendOpenRequest(path);
        if (openDirtyFileResponse != null && !openDirtyFileResponse.getErrorCode().isPresent()) {
            exists = true;
        }
        return exists;
    }
    
    /**
     * Cleans up any earlier interrupted export, then returns one file object per folder entry for
     * the caller to read. Unlike the other public operations, it has no finally that calls
     * flushProjectTransfer.
     */
    @Override
    public List<ProjectFile> importProject(RemoteProjectDescriptor projectDescriptor)
            throws RemoteProjectStorageException {
        try {
            initiateProjectTransfer();
            // Path to the project values folder in sidekick
            String projectTransferPath = SIDEKICK_ROOT_PATH + File.separator + projectDescriptor.getFileName();
            // Check & handle if DIRTY exists, then do rename and delete
            cleanUpProject(projectTransferPath);
            // Get the list response from Sidekick
            return getListOfFilesToImport(projectTransferPath);
        } catch (Exception e) {
            LOGGER.error("Exception while importing projects from sidekick - ", e);
            throw new RemoteProjectStorageException(sidekickMessage("Sidekick.UI.Alert.ImportError", e),
                                                    ERROR, e);
        }
    }
    
    /**
     * Builds the import list from the folder listing after cleanup. An empty or failed listing
     * gives an empty list.
     */
    private List<ProjectFile> getListOfFilesToImport(String projectTransferPath) {
        //Files of the project on the Sidekick
        List<CtrlStorageFileObject> sideKickListFileResponse = getControlFilesFromListResponse(projectTransferPath);
        //Project file list
        List<ProjectFile> filesToImport = new ArrayList<>();
        //Wraps each sidekick file entry as a project file
        for (CtrlStorageFileObject object : sideKickListFileResponse) {
            // Each wrapper holds the entry's full device path and the shared command helper, so
            // the file contents can be fetched later through the same helper.
            ProjectFile file = new RemoteProjectFileForImport(object,
                                                              projectTransferPath + File.separator + object.getName().get(),
                                                              commandHelper);
            filesToImport.add(file);
        }
        return filesToImport;
    }
    
    /**
     * Ends a transfer bracket by restoring device scanning; the public operations call this from
     * their finally blocks.
     */
    @Override
    public void flushProjectTransfer() {
        commandHelper.restoreScanning();
    }
    
    @Override
    public ReadOnlyBooleanProperty enabledProperty() {
        return enabledReadOnly;
    }
    
    @Override
    public ReadOnlyStringProperty freeSpaceLabelProperty() {
        return freeSpaceLabelReadOnly;
    }
    
    /**
     * Clears the free-space label on the JavaFX thread; the enabled state is left as it is.
     */
    @Override
    public void reset() {
        JavaFXUtil.runLaterInJfxThread(() -> freeStorageLabel.set(""));
    }
}
