/*
 * Lists, imports, exports and deletes survey projects kept under a "projects" folder on the
 * storage of a scan device, using the device's storage commands (info, list, open, receive, save,
 * transmit, move, delete) sent through a StorageCommandHelper. Every public operation picks the
 * first connected device that reports storage support, switches it out of scan mode with
 * initiateProjectTransfer and, except import, switches it back with flushProjectTransfer in a
 * finally block. Export is made recoverable by renaming existing files with NOCHANGE_, OLD_ or
 * DELETED_ prefixes, uploading new files as NEW_ while an empty DIRTY marker exists, and then
 * finalizing or rolling back. cleanUpProject, run before each import and export, settles prefixed
 * files left behind by an interrupted export, using the DIRTY marker to decide between the two. An
 * enabled property and a free-space label are kept in step with the device list and with the last
 * storage info query.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.accesspoint.StorageException;
import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.RemoteProjectStorageException;
import com.sellenia.client.esp.EspClientGateway;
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
import com.sellenia.executors.SelleniaExecutors;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert.AlertType;

import org.apache.log4j.Logger;

/**
 * Implements the remote project storage contract for a device's built-in storage; it keeps no
 * device reference, so each call looks up the current storage-capable device again and fails with
 * a RuntimeException when there is none.
 */
public class SidekickImportExportManager implements IRemoteProjectStorage {

    private static final Logger LOGGER = Logger.getLogger(SidekickImportExportManager.class);
    /**
     * Root directory on the device; each project is a subdirectory named after the local project
     * ID, holding project.json and the other project files.
     */
    private static final String SIDEKICK_ROOT_PATH = "projects";
    private static final String PROJECT_JSON = "project.json";
    /**
     * Text that id.toString() may carry in front of the bare ID; exportProject strips it by
     * skipping its four characters.
     */
    private static final String PREFIX_ID = "ID: ";
    /**
     * Name of the marker file written into a project directory before new files are uploaded; its
     * presence tells cleanUpProject that an upload did not finish.
     */
    private static final String FILE_DIRTY = "DIRTY";

    private final EspClientGateway espClientGateway;

    /**
     * True while at least one device in the constructor's list supports storage; it is only ever
     * written from tasks posted to the JavaFX thread, so bound UI sees changes on that thread.
     */
    final ReadOnlyBooleanWrapper enabled = new ReadOnlyBooleanWrapper(false);
    private final ReadOnlyBooleanProperty enabledReadOnly = enabled.getReadOnlyProperty();

    /**
     * Text of the form "free/ total" shown for the device storage, or null when the last info
     * query failed; reset() sets it back to empty.
     */
    private final ReadOnlyStringWrapper freeStorageLabel = new ReadOnlyStringWrapper("");
    private final ReadOnlyStringProperty freeSpaceLabelReadOnly = freeStorageLabel.getReadOnlyProperty();

    private StorageCommandHelper commandHelper;
    /**
     * Holds the formatted storage text between showSidekickStorageInfoAsLabel computing it and the
     * posted JavaFX task copying it into freeStorageLabel.
     */
    private String spaceInfo;

    /**
     * Filled by listAvailableProjects and read by exportProject to find a remote project with the
     * same name, so export decisions depend on the most recent listing; each listing clears it
     * first.
     */
    List<RemoteProjectDescriptor> projectList = new ArrayList<>();

    /**
     * Sets up the command helper and keeps the enabled flag tied to the device list: an initial
     * scan runs on the scan-device executor, and a list listener handles later additions and
     * removals.
     */
    public SidekickImportExportManager(EspClientGateway espClientGateway, ObservableList<ScanDevice> devices) {
        this.espClientGateway = espClientGateway;
        commandHelper = new StorageCommandHelper(espClientGateway);

        // Checks the devices already present; the first one with storage support turns the flag on
        // and ends the loop, and if none supports storage the flag keeps its initial false.
        SelleniaExecutors.SCAN_DEVICE_EXECUTOR.execute(() -> {
            for (ScanDevice scanDevice : devices) {
                if (scanDevice.getCapabilities()
                              .supportsStorage()) {
                    JavaFXUtil.runLaterInJfxThread(() -> enabled.set(true));
                    break;
                }
            }
        });

        // Any added device with storage support enables the feature; removals are judged against
        // the whole remaining list rather than the removed items.
        devices.addListener(new ListChangeListener<ScanDevice>() {
            @Override
            public void onChanged(Change<? extends ScanDevice> change) {
                while (change.next()) {
                    if (change.wasAdded()) {
                        for (ScanDevice scanDevice : change.getAddedSubList()) {
                            if (scanDevice.getCapabilities().supportsStorage()) {
                                JavaFXUtil.runLaterInJfxThread(() -> enabled.set(true));
                            }
                        }
                    }
                    if (change.wasRemoved()) {
                        // Only when no remaining device supports storage is the flag turned off,
                        // so removing one of two storage devices leaves it enabled.
                        if (devices.stream().noneMatch(i -> i.getCapabilities().supportsStorage())) {
                            JavaFXUtil.runLaterInJfxThread(() -> enabled.set(false));
                        }
                    }
                }
            }
        });
    }


    /**
     * Renames source to destination inside dirPath, joining with File.separator; a null response
     * or one carrying only an error text, or only an error code, passes silently, and a
     * StorageException is thrown only when both are present.
     */
    private void handleMoveFile(ScanDevice scanDevice, String dirPath, String source, String destination) throws StorageException {
        CtrlStorageMoveRespObject ctrlStorageMoveRespObject = commandHelper.sendStorageMove(scanDevice,
                                                                                            dirPath + File.separator + source,
                                                                                            dirPath + File.separator + destination);
        // Example: a reply with error text and error code 5 raises a StorageException naming the
        // source file and code 5, which callers such as populateLists... let abort the whole
        // export.
        if (ctrlStorageMoveRespObject != null && ctrlStorageMoveRespObject.getError()
                                                                          .isPresent() && ctrlStorageMoveRespObject.getErrorCode()
                                                                                                                   .isPresent()) {
            LOGGER.debug("Error code received while renaming.");
            throw new StorageException("Error received while renaming file " + source + " with errorCode -  " + ctrlStorageMoveRespObject.getErrorCode()
                                                                                                                                         .get());
        }
    }

    /**
     * Deletes one path on the device; any error code in the response turns into a
     * StorageException, while a null response is treated as success.
     */
    private void handleDeleteFile(ScanDevice scanDevice, String path) throws StorageException {
        CtrlStorageDeleteRespObject ctrlStorageDeleteRespObject = commandHelper.sendStorageDelete(scanDevice, path);
        if (ctrlStorageDeleteRespObject != null && ctrlStorageDeleteRespObject.getErrorCode()
                                                                              .isPresent()) {
            LOGGER.error(ctrlStorageDeleteRespObject.getErrorCode()
                                                    .get() + " received while deleting." + path);
            throw new StorageException("Error received while deleting file " + path + " with errorCode -  " + ctrlStorageDeleteRespObject.getErrorCode()
                                                                                                                                        .get());
        }
    }

    /**
     * Fetches the content of a file previously opened with sendOpenRequest, identified by that
     * open's request id; returns null when the device gives no response.
     */
    private InputStream getPayloadFromSidekick(ScanDevice scanDevice, int reqId) {
        InputStream payload = null;
        CtrlStorageReceiveRespObject ctrlStorageReceiveRespObject = commandHelper.sendStorageReceive(scanDevice, reqId);
        if (ctrlStorageReceiveRespObject != null) {
            payload = ctrlStorageReceiveRespObject.getPayload();
        }
        return payload;
    }

    private CtrlStorageOpenRespObject sendOpenRequest(ScanDevice scanDevice, String filePath) {
        return commandHelper.sendStorageOpen(scanDevice, filePath);
    }

    /**
     * Sorts a device file into one of five lists by its name prefix, tested in the order OLD_,
     * NOCHANGE_, NEW_, DELETED_; any other name, including the DIRTY marker, lands in the unknown
     * list.
     */
    private void assignFileToListByPrefix(RemoteProjectDescriptor controlFile,
                                          List<RemoteProjectDescriptor> oldFilesList,
                                          List<RemoteProjectDescriptor> unknownFilesList,
                                          List<RemoteProjectDescriptor> unChangedFilesList,
                                          List<RemoteProjectDescriptor> newFilesList,
                                          List<RemoteProjectDescriptor> deletedFileList) {
        if (controlFile.getFileName()
                       .startsWith("OLD_")) {
            oldFilesList.add(controlFile);
        } else if (controlFile.getFileName()
                              .startsWith("NOCHANGE_")) {
            unChangedFilesList.add(controlFile);
        } else if (controlFile.getFileName()
                              .startsWith("NEW_")) {
            newFilesList.add(controlFile);
        } else if (controlFile.getFileName()
                              .startsWith("DELETED_")) {
            deletedFileList.add(controlFile);
        } else {
            unknownFilesList.add(controlFile);
        }
    }


    /**
     * Lists sidekickDirPath on the device, turns each entry into a descriptor and classifies it by
     * prefix; an empty list comes back when the listing fails, so nothing is classified.
     */
    private void collectFilesFromSidekickPathByPrefix(ScanDevice scanDevice,
                                                      String sidekickDirPath,
                                                      List<RemoteProjectDescriptor> oldFilesList,
                                                      List<RemoteProjectDescriptor> unknownFilesList,
                                                      List<RemoteProjectDescriptor> unChangedFilesList,
                                                      List<RemoteProjectDescriptor> newFilesList,
                                                      List<RemoteProjectDescriptor> deletedFileList) {
        for (CtrlStorageFileObject controlFile : getControlFilesFromListResponse(scanDevice, sidekickDirPath)) {
            RemoteProjectDescriptor rpd = convertToProjectDescriptor(controlFile);
            String filePath = sidekickDirPath + File.separator + controlFile.getName()
                                                                            .get();
            // Directories are skipped; only plain files get their full device path recorded and
            // are sorted into the prefix lists.
            if (controlFile.getType()
                           .get() == CtrlStorageFileObject.TYPE_FILE) {
                rpd.setSidekickFilePath(filePath);
                assignFileToListByPrefix(rpd, oldFilesList, unknownFilesList, unChangedFilesList, newFilesList, deletedFileList);
            }
        }
    }


    /**
     * First half of an export: compares each local file with the device listing by
     * case-insensitive name and renames device files so the previous state survives until
     * finalizeNewProject or rollbackOriginalProject. A device file whose stored hash equals the
     * local MD5 becomes NOCHANGE_ and the local file is not uploaded; a differing or missing hash
     * makes it OLD_ and the local file is uploaded; a device file with no local counterpart
     * becomes DELETED_. Any failing rename stops the pass with a StorageException, leaving the
     * files renamed so far.
     */
    private void populateListsForStorageActionAndRenameSidekickFiles(List<ProjectFile> localProjectFiles,
                                                                     List<CtrlStorageFileObject> sidekickProjectFiles,
                                                                     ScanDevice scanDevice,
                                                                     String sidekickDirPath,
                                                                     List<String> oldFilesList,
                                                                     List<ProjectFile> newFilesList,
                                                                     List<ProjectFile> unchangedFilesList,
                                                                     List<String> deletedFileList) throws StorageException, IOException {
        boolean skipNew = false;
        boolean checkSums;
        boolean fileDeleted = false;
        for (ProjectFile localFile : localProjectFiles) {
            String localDigest = localFile.getMd5Hash()
                                          .orElse("");
            CtrlStorageFileObject sidekickFileObject = null;
            // The listing was taken before any rename, so names here are the original ones; only
            // the first matching device file is used.
            for (CtrlStorageFileObject controlFile : sidekickProjectFiles) {
                if (controlFile.getName()
                               .get()
                               .equalsIgnoreCase(localFile.getName())) {
                    sidekickFileObject = controlFile;
                    checkSums = true;
                    if (sidekickFileObject.getHash()
                                          .isPresent()) {
                        String remoteDigest = sidekickFileObject.getHash()
                                                                .get();
                        // Example: local a.json with hash X and device a.json with hash X gives
                        // NOCHANGE_a.json on the device and a.json in unchangedFilesList, not in
                        // newFilesList.
                        if (localDigest.equalsIgnoreCase(remoteDigest)) {
                            skipNew = true;
                            checkSums = false;
                            LOGGER.debug("Renaming to NOCHANGES_ - " + localFile.getName() + " as checksum is same.");
                            handleMoveFile(scanDevice, sidekickDirPath, localFile.getName(), "NOCHANGE_" + localFile.getName());
                            unchangedFilesList.add(localFile);
                        }
                    }
                    // Reached when the names match but the hashes differ or the device gave no
                    // hash; the old copy is kept as OLD_ and recorded by full path so it can be
                    // deleted after a successful upload.
                    if (checkSums) {
                        LOGGER.debug("Renaming to OLD_ - " + localFile.getName() + " as checksum is not same.");
                        handleMoveFile(scanDevice, sidekickDirPath, localFile.getName(), "OLD_" + localFile.getName());
                        oldFilesList.add(sidekickDirPath + File.separator + "OLD_" + localFile.getName());
                    }
                    break;
                }
            }
            // Local files with no device counterpart, and those whose device copy became OLD_, are
            // queued for upload; skipNew is reset so it only applies to the current file.
            if (!skipNew) {
                newFilesList.add(localFile);
            } else {
                skipNew = false;
            }
        }

        // Second pass over the device listing: a device file whose name matches no local file is
        // renamed DELETED_ and its full path recorded. Example: device holds c.bin, local files
        // are a.json and b.bin, so c.bin becomes DELETED_c.bin.
        for (CtrlStorageFileObject controlFile : sidekickProjectFiles) {
            String sidekickFileName = controlFile.getName()
                                                 .get();
            for (ProjectFile localfile : localProjectFiles) {
                if (controlFile.getName()
                               .get()
                               .equalsIgnoreCase(localfile.getName())) {
                    fileDeleted = true;
                    break;
                }
            }
            if (!fileDeleted) {
                handleMoveFile(scanDevice, sidekickDirPath, sidekickFileName, "DELETED_" + sidekickFileName);
                deletedFileList.add(sidekickDirPath + File.separator + "DELETED_" + controlFile.getName()
                                                                                               .get());
            }
            fileDeleted = false;
        }
    }

    /**
     * Returns true when the device's free space, total minus used, is at least exportSize; an
     * error text or code in the reply throws a StorageException, and a null reply returns false.
     */
    private boolean checkSidekickStorage(ScanDevice scanDevice, long exportSize) throws StorageException {
        boolean hasFreeSpace = false;
        CtrlStorageInfoRespObject ctrlStorageInfoRespObject = commandHelper.sendStorageInfo(scanDevice);
        if (ctrlStorageInfoRespObject != null) {
            if (ctrlStorageInfoRespObject.getError()
                                         .isPresent() || ctrlStorageInfoRespObject.getErrorCode()
                                                                                  .isPresent()) {
                throw new StorageException("Error received while checking storage space  with errorCode -  " + ctrlStorageInfoRespObject.getErrorCode()
                                                                                                                                         .get());
            }
            long total = ctrlStorageInfoRespObject.getTotal()
                                                  .get();
            long used = ctrlStorageInfoRespObject.getUsed()
                                                 .get();
            // Example: total 1000, used 400 leaves 600, so an export of 600 bytes fits and one of
            // 601 does not; the existing copies are only removed later, so both versions must fit
            // at once.
            if (total - used >= exportSize) {
                hasFreeSpace = true;
            }
        }
        return hasFreeSpace;
    }


    /**
     * Takes the first storage-capable device among the gateway's connected devices; with several
     * such devices the choice follows the map's key order.
     */
    private ScanDevice getFirstScanDeviceWithStorageSupport() {
        Optional<ScanDevice> s = espClientGateway.getScanDevicesEndPointManagersMap()
                                                 .keySet()
                                                 .stream()
                                                 .filter(i -> i.getCapabilities()
                                                               .supportsStorage())
                                                 .findFirst();
        if (s.isPresent()) {
            return s.get();
        }
        throw new RuntimeException("Could not find a single scan device with storage support");
    }

    /**
     * Queries storage info and publishes "free/ total" with unit multipliers, e.g. total 1000 and
     * used 400 gives the formatted 600 B and 1000 B; any error code or null reply clears the label
     * to null.
     */
    private void showSidekickStorageInfoAsLabel() {
        CtrlStorageInfoRespObject ctrlStorageInfoRespObject = commandHelper.sendStorageInfo(getFirstScanDeviceWithStorageSupport());
        if (ctrlStorageInfoRespObject != null && !ctrlStorageInfoRespObject.getErrorCode()
                                                                            .isPresent()) {
            long total = ctrlStorageInfoRespObject.getTotal()
                                                  .get();
            long used = ctrlStorageInfoRespObject.getUsed()
                                                 .get();
            long free = total - used;
            spaceInfo = DataQuantityFormatter.toStringWithMultiplier(free, "B") + "/ " + DataQuantityFormatter.toStringWithMultiplier(total, "B");
        } else {
            spaceInfo = null;
        }
        JavaFXUtil.runLaterInJfxThread(() -> freeStorageLabel.set(spaceInfo));
    }


    /**
     * Returns the entries of dirPath on the device, both files and directories; a null reply, an
     * error code or a reply without a file list all yield an empty list.
     */
    private List<CtrlStorageFileObject> getControlFilesFromListResponse(ScanDevice scanDevice, String dirPath) {
        CtrlStorageListRespObject ctrlStorageListRespObject = commandHelper.sendStorageList(scanDevice, dirPath);
        List<CtrlStorageFileObject> files = new ArrayList<>();
        if (ctrlStorageListRespObject != null && !ctrlStorageListRespObject.getErrorCode()
                                                                            .isPresent()) {
            if (ctrlStorageListRespObject.getFiles()
                                         .isPresent()) {
                for (CtrlStorageFileObject controlFile : ctrlStorageListRespObject.getFiles()
                                                                                  .get()) {
                    LOGGER.debug("ControlFile - " + controlFile);
                    files.add(controlFile);
                }
            }

        }
        return files;
    }

    /**
     * Undoes the renames of populateLists... after a cancel or failed upload: OLD_ and NOCHANGE_
     * files and DELETED_ paths get their original names back, and uploaded NEW_ files are deleted.
     * The first failing step stops the remaining ones and is reported as a single
     * StorageException.
     */
    private void rollbackOriginalProject(ScanDevice scanDevice,
                                         List<ProjectFile> oldFilesList,
                                         List<ProjectFile> unchangedFilesList,
                                         List<String> newFilesList,
                                         List<String> deletedFileList,
                                         String sidekickPath) throws StorageException {
        try {
            for (ProjectFile file : oldFilesList) {
                handleMoveFile(scanDevice, sidekickPath, "OLD_" + file.getName(), file.getName());
            }

            for (String deletedFilePath : deletedFileList) {
                // Example: "projects/abc/DELETED_c.bin" splits into directory "projects/abc" and
                // name "DELETED_c.bin", which is moved back to "c.bin"; paths without a separator
                // are skipped.
                int sepIdx = deletedFilePath.lastIndexOf(File.separator);
                if (sepIdx >= 0) {
                    String deletedFileName = deletedFilePath.substring(sepIdx + 1);
                    handleMoveFile(scanDevice, deletedFilePath.substring(0, sepIdx), deletedFileName,
                                   deletedFileName.substring("DELETED_".length()));
                }
            }
            for (ProjectFile unchangedFile : unchangedFilesList) {
                handleMoveFile(scanDevice, sidekickPath, "NOCHANGE_" + unchangedFile.getName(), unchangedFile.getName());
            }

            // The new file list holds bare names such as NEW_a.json, as recorded by
            // saveToSidekick, so the project directory is prepended here.
            for (String newFilePath : newFilesList) {
                handleDeleteFile(scanDevice, sidekickPath + File.separator + newFilePath);
            }
        } catch (Exception ex) {
            LOGGER.debug("Exception occurred while restoring state. " + ex.getMessage());
            throw new StorageException("Error received while rollback ");
        }
    }

    /**
     * Commits a successful export: uploaded NEW_ files and NOCHANGE_ files take their plain names,
     * then the OLD_ and DELETED_ copies, given as full paths, are deleted.
     */
    private void finalizeNewProject(ScanDevice scanDevice,
                                    List<String> oldFilesList,
                                    List<ProjectFile> unchangedFilesList,
                                    List<String> newFilesList,
                                    List<String> deletedFileList,
                                    String sidekickPath) throws StorageException {
        for (String newFilePath : newFilesList) {
            // replace removes every occurrence of NEW_, not just the leading prefix, so NEW_x.json
            // becomes x.json.
            handleMoveFile(scanDevice, sidekickPath, newFilePath, newFilePath.replace("NEW_", ""));
        }

        for (ProjectFile unchangedFileName : unchangedFilesList) {
            handleMoveFile(scanDevice, sidekickPath, "NOCHANGE_" + unchangedFileName.getName(), unchangedFileName.getName());

        }

        // Deleting only after all renames keeps a previous copy on the device until every new file
        // carries its final name.
        for (String oldfiles : oldFilesList) {
            handleDeleteFile(scanDevice, oldfiles);
        }

        for (String deletedfiles : deletedFileList) {
            handleDeleteFile(scanDevice, deletedfiles);
        }
    }

    /**
     * Strips the first matching prefix among OLD_, NEW_, DELETED_ and NOCHANGE_ from each name,
     * tested with contains and removed with replace, so every occurrence of that prefix goes;
     * names without any prefix are left as they are.
     */
    private void renameFiles(ScanDevice scanDevice, List<RemoteProjectDescriptor> unChangedFiles, String sidekicPath) throws StorageException {
        for (RemoteProjectDescriptor unChangedFile : unChangedFiles) {
            String fileName = unChangedFile.getFileName();
            if (fileName.contains("OLD_")) {
                handleMoveFile(scanDevice, sidekicPath, fileName, fileName.replace("OLD_", ""));
            } else if (fileName.contains("NEW_")) {
                handleMoveFile(scanDevice, sidekicPath, unChangedFile.getFileName(), fileName.replace("NEW_", ""));
            } else if (fileName.contains("DELETED_")) {
                handleMoveFile(scanDevice, sidekicPath, unChangedFile.getFileName(), fileName.replace("DELETED_", ""));
            } else if (fileName.contains("NOCHANGE_")) {
                handleMoveFile(scanDevice, sidekicPath, unChangedFile.getFileName(), fileName.replace("NOCHANGE_", ""));
            } else {
                LOGGER.debug("No need to rename file as it does not have a prefix");
            }
        }
    }

    /**
     * Deletes each listed file from sidekickPath by joining the directory with the descriptor's
     * file name; the first failure stops the loop with a StorageException.
     */
    private void deleteFiles(ScanDevice scanDevice, List<RemoteProjectDescriptor> files, String sidekickPath) throws StorageException {
        for (RemoteProjectDescriptor file : files) {
            String filePath = sidekickPath + File.separator + file.getFileName();
            handleDeleteFile(scanDevice, filePath);
        }
    }

    /**
     * Reads <sidekickPath>/<directory>/project.json from the device and copies the project ID,
     * name, schema version and history fields into the descriptor; returns true only when the file
     * was opened, received and parsed.
     */
    private boolean loadProjectDataFromFile(String sidekickPath, ScanDevice scanDevice, RemoteProjectDescriptor project) {
        boolean isNewProject = false;
        CtrlStorageOpenRespObject ctrlStorageOpenRespObject = sendOpenRequest(scanDevice, sidekickPath + File.separator + project.getFileName() + File.separator + PROJECT_JSON);
        if (ctrlStorageOpenRespObject != null && !ctrlStorageOpenRespObject.getErrorCode()
                                                                           .isPresent()) {
            try {
                int reqId = ctrlStorageOpenRespObject.getRequestId()
                                                     .get();
                InputStream payload = getPayloadFromSidekick(scanDevice, reqId);
                if (payload != null) {
                    byte[] projectData = IOUtils.readToByteArray(payload);
                    // The bytes are decoded with the platform default charset before being parsed
                    // as JSON.
                    String jsonStr = new String(projectData);

                    ProjectContainer container = JsonHelper.fromJson(jsonStr, ProjectContainer.class);
                    project.setId(container.getProject()
                                           .getId());
                    project.setProjectName(container.getProject()
                                                    .getName());
                    project.setModifiedAt(container.getProject()
                                                   .getHistory()
                                                   .getModifiedAt());
                    project.setModifiedBy(container.getProject()
                                                   .getHistory()
                                                   .getModifiedBy());
                    project.setSchemaVersion(container.getProject()
                                                      .getSchemaVersion());
                    project.setCreatedBy(container.getProject()
                                                  .getHistory()
                                                  .getCreatedBy());
                    // Despite its name, this flag just signals that project data was loaded;
                    // listAvailableProjects adds the directory only when it is true.
                    isNewProject = true;
                }
            } catch (Exception ex) {
                LOGGER.debug("Not a valid directory. Ignoring.");
            }
        }
        return isNewProject;
    }

    /**
     * Returns true on failure, not on success. A null response from save or transmit returns true
     * and records nothing.
     */
    private boolean saveToSidekick(ScanDevice scanDevice,
                                   List<String> newFilesList,
                                   ProjectFile localFile,
                                   String sidekickPath,
                                   DoubleProgressReporter reporter,
                                   String taskId) throws IOException, StorageException {
        // The local MD5 is compared with the hash the device reports after transmission to detect
        // a corrupted upload.
        String localFileHash = localFile.getMd5Hash()
                                        .orElse("");

        // Uploads go under a NEW_ name so the previous version, renamed OLD_ or kept as is, is not
        // overwritten until finalizeNewProject.
        String newFileName = "NEW_" + localFile.getName();
        String newFilePath = sidekickPath + File.separator + newFileName;

        boolean error = false;
        CtrlStorageSaveRespObject ctrlStorageSaveRespObject = commandHelper.sendStorageSave(newFilePath, scanDevice);
        if (ctrlStorageSaveRespObject != null) {
            if (!ctrlStorageSaveRespObject.getError()
                                          .isPresent() && !ctrlStorageSaveRespObject.getErrorCode()
                                                                                    .isPresent()) {
                // The transmit size is the file size narrowed to int.
                int size = new Long(localFile.getSize()).intValue();
                InputStream payload = localFile.getData();
                CtrlStorageTransmitRespObject ctrlStorageTransmitRespObject = commandHelper.sendStorageTransmit(scanDevice, payload, size);
                if (ctrlStorageTransmitRespObject != null) {
                    if (!ctrlStorageTransmitRespObject.getError()
                                                      .isPresent() && !ctrlStorageTransmitRespObject.getErrorCode()
                                                                                                    .isPresent()) {
                        if (ctrlStorageTransmitRespObject.getHash()
                                                         .isPresent()) {
                            String sidekickFileHash = ctrlStorageTransmitRespObject.getHash()
                                                                                   .get();
                            // A hash mismatch marks the upload as failed, but the file is still
                            // recorded as uploaded so a rollback deletes it.
                            if (!localFileHash.equalsIgnoreCase(sidekickFileHash)) {
                                error = true;
                            }
                        }
                        // Only the bare NEW_ name is recorded; finalizeNewProject and
                        // rollbackOriginalProject both resolve it against the project directory.
                        newFilesList.add(newFileName);
                        reporter.taskProgressSecondary(100d);
                    } else {
                        LOGGER.error(ctrlStorageTransmitRespObject.getError()
                                                                  .get());
                        error = true;
                    }
                } else {
                    error = true;
                }
            } else {
                LOGGER.error(ctrlStorageSaveRespObject.getError()
                                                      .get());
                error = true;
            }
        } else {
            error = true;
        }
        return error;
    }

    @Override
    public List<RemoteProjectDescriptor> listAvailableProjects() throws RemoteProjectStorageException {
        // Clears the shared project list first, so a failed listing leaves it empty for later
        // exports.
        projectList.clear();

        String sidekickDirPath = SIDEKICK_ROOT_PATH;
        ScanDevice scanDevice = getFirstScanDeviceWithStorageSupport();

        try {
            initiateProjectTransfer();
            // Each directory under the root that holds a readable project.json becomes one
            // descriptor; plain files at the root and unreadable directories are dropped.
            CtrlStorageListRespObject ctrlStorageListRespObject = commandHelper.sendStorageList(scanDevice, sidekickDirPath);
            if (ctrlStorageListRespObject != null && !ctrlStorageListRespObject.getError()
                                                                                .isPresent() && !ctrlStorageListRespObject.getErrorCode()
                                                                                                                          .isPresent()) {
                if (ctrlStorageListRespObject.getFiles()
                                             .isPresent()) {
                    for (CtrlStorageFileObject controlFile : ctrlStorageListRespObject.getFiles()
                                                                                      .get()) {
                        RemoteProjectDescriptor rpd = convertToProjectDescriptor(controlFile);
                        // Each project is a directory holding a readable project.json
                        if (controlFile.getType()
                                       .get() == CtrlStorageFileObject.TYPE_DIRECTORY
                                && loadProjectDataFromFile(sidekickDirPath, scanDevice, rpd)) {
                            projectList.add(rpd);
                        }
                    }
                }
            }

            // The storage label is refreshed later on the JavaFX thread, with its own switch out
            // of and back into scan mode, since the outer transfer is flushed in the finally block
            // before this task runs.
            JavaFXUtil.runLaterInJfxThread(() -> {
                initiateProjectTransfer();
                showSidekickStorageInfoAsLabel();
                flushProjectTransfer();
            });

        } catch (Exception e) {
            LOGGER.error("Exception while list projects: ", e);
            throw new RemoteProjectStorageException(Messages.getString("Sidekick.UI.Alert.ListError"),
                                                    AlertType.ERROR,
                                                    e);
        } finally {
            flushProjectTransfer();
        }
        return projectList;
    }

    /**
     * Copies name, size and type from a listing entry, all of which must be present; the hash is
     * optional and only set when the device reported one.
     */
    private RemoteProjectDescriptor convertToProjectDescriptor(CtrlStorageFileObject controlFile) {
        RemoteProjectDescriptor rpd = new RemoteProjectDescriptor();
        rpd.setFileName(controlFile.getName()
                                   .get());
        rpd.setSize(controlFile.getSize()
                               .get());
        rpd.setFileType(controlFile.getType()
                                   .get());
        if (controlFile.getHash()
                       .isPresent()) {
            // The descriptor receives the Optional itself, not the unwrapped hash.
            rpd.setHash(controlFile.getHash());
        }
        return rpd;
    }

    @Override
    public void initiateProjectTransfer() {
        commandHelper.deActivateScanMode(getFirstScanDeviceWithStorageSupport());
    }


    // Writes an empty DIRTY marker that flags an export still in progress
    private boolean saveDirtyFileToSidekick(ScanDevice scanDevice, String sidekickDirPath) throws IOException {
        String dirtyFilePath = sidekickDirPath + File.separator + FILE_DIRTY;
        boolean dirtyFileSaved = false;
        CtrlStorageSaveRespObject ctrlStorageSaveRespObject = commandHelper.sendStorageSave(dirtyFilePath, scanDevice);
        if (ctrlStorageSaveRespObject != null && !ctrlStorageSaveRespObject.getError()
                                                                            .isPresent() && !ctrlStorageSaveRespObject.getErrorCode()
                                                                                                                      .isPresent()) {
            // An empty stream is enough because the marker only matters by existing; its default
            // available() is 0, so a zero-length transmit follows.
            InputStream payload = new InputStream() {
                @Override
                public int read() {
                    return -1;
                }
            };
            CtrlStorageTransmitRespObject ctrlStorageTransmitRespObject = commandHelper.sendStorageTransmit(scanDevice, payload, payload.available());
            if (ctrlStorageTransmitRespObject != null && !ctrlStorageTransmitRespObject.getError()
                                                                                       .isPresent() && !ctrlStorageTransmitRespObject.getErrorCode()
                                                                                                                                     .isPresent()) {
                LOGGER.debug("DIRTY file saved on sidekick");
                dirtyFileSaved = true;
            }
        }
        return dirtyFileSaved;
    }

    // Restores a consistent state from prefixed files left by an earlier, possibly interrupted, export
    private void cleanUpProject(ScanDevice scanDevice, String sidekickDirPath) throws StorageException {
        // Settles a project directory before use: without a DIRTY marker the last export's uploads
        // finished, so NEW_ and NOCHANGE_ names are made final and OLD_ and DELETED_ copies
        // removed; with the marker the uploads did not finish, so the earlier state is restored
        // and the partial NEW_ files removed.
        List<RemoteProjectDescriptor> oldFilesList = new ArrayList<>();
        List<RemoteProjectDescriptor> unknownFilesList = new ArrayList<>();
        List<RemoteProjectDescriptor> deletedFileList = new ArrayList<>();
        List<RemoteProjectDescriptor> newFilesList = new ArrayList<>();
        List<RemoteProjectDescriptor> unChangedFilesList = new ArrayList<>();

        // The directory is listed before the marker check; a missing directory yields empty lists
        // and nothing is changed.
        collectFilesFromSidekickPathByPrefix(scanDevice,
                                             sidekickDirPath,
                                             oldFilesList,
                                             unknownFilesList,
                                             unChangedFilesList,
                                             newFilesList,
                                             deletedFileList);
        // Unknown files go through renameFiles too, which only changes names that contain one of
        // the prefixes somewhere.
        if (!isDirtyExists(scanDevice, sidekickDirPath)) {
            renameFiles(scanDevice, newFilesList, sidekickDirPath);
            renameFiles(scanDevice, unChangedFilesList, sidekickDirPath);
            renameFiles(scanDevice, unknownFilesList, sidekickDirPath);
            deleteFiles(scanDevice, oldFilesList, sidekickDirPath);
            deleteFiles(scanDevice, deletedFileList, sidekickDirPath);
        } else {
            // The marker itself sits in the unknown list and is not renamed; it is deleted last,
            // once every restore step has succeeded, so an interrupted cleanup still finds it next
            // time.
            renameFiles(scanDevice, oldFilesList, sidekickDirPath);
            renameFiles(scanDevice, unChangedFilesList, sidekickDirPath);
            renameFiles(scanDevice, deletedFileList, sidekickDirPath);
            deleteFiles(scanDevice, newFilesList, sidekickDirPath);
            handleDeleteFile(scanDevice, sidekickDirPath + File.separator + FILE_DIRTY);
        }

    }


    /**
     * Sums the local file sizes; checkSidekickStorage compares this total with the device's free
     * space.
     */
    private long getTotalSize(List<ProjectFile> localFiles) {
        long size = 0;
        for (ProjectFile localFile : localFiles) {
            size += localFile.getSize();
        }
        return size;
    }

    /**
     * The files of the list that were renamed to OLD_ on the device, i.e. whose OLD_ path is in
     * oldFilesList.
     */
    private List<ProjectFile> filesRenamedToOld(List<ProjectFile> files, List<String> oldFilesList, String sidekickPath) {
        List<ProjectFile> renamed = new ArrayList<>();
        for (ProjectFile file : files) {
            if (oldFilesList.contains(sidekickPath + File.separator + "OLD_" + file.getName())) {
                renamed.add(file);
            }
        }
        return renamed;
    }

    /**
     * Writes the local project into projects/<ID> on the device in the stages of the overview:
     * free-space check, cleanup of earlier leftovers, prefix renames, DIRTY marker, uploads, then
     * finalize or rollback. If another listed project has the same name under a different ID, it
     * is deleted after success, or this project's directory is deleted after failure. A cancel
     * before the uploads rolls back at once; a cancel during uploads returns and leaves the
     * marker, so the next cleanUpProject restores the previous state.
     */
    @Override
    public void exportProject(CancellationHandle cancellationHandle,
                              List<ProjectFile> localFiles,
                              ID id,
                              String projectName,
                              DoubleProgressReporter reporter) throws RemoteProjectStorageException {

        // newFilesList holds local files to upload, while newfiles collects the NEW_ names
        // saveToSidekick actually wrote; the string lists for old and deleted files hold full
        // device paths.
        List<ProjectFile> newFilesList = new ArrayList<>();
        List<ProjectFile> unchangedFilesList = new ArrayList<>();
        List<String> newfiles = new ArrayList<>();
        List<String> deletedFileList = new ArrayList<>();
        List<String> oldFileList = new ArrayList<>();
        String sidekickPath = "";
        RemoteProjectDescriptor projectToReplace = null;
        boolean replaceRemoteProject = false;
        boolean hasError = false;
        ScanDevice scanDevice = getFirstScanDeviceWithStorageSupport();
        try {
            initiateProjectTransfer();
            // Every throw inside this try is caught below and replaced by the generic error
            // message, with the specific exception kept as the cause.
            boolean checkFreeSpace = checkSidekickStorage(scanDevice, getTotalSize(localFiles));
            if (checkFreeSpace) {
                String projectRename = projectName;
                String localID = id.toString();
                // Example: "ID: 42ab" contains the prefix at index 0, so the ID becomes "42ab" and
                // the path projects/42ab.
                if (localID.contains(PREFIX_ID)) {
                    int index = localID.indexOf(PREFIX_ID);
                    if (index >= 0) {
                        localID = localID.substring(index + 4);
                    }
                }
                sidekickPath = SIDEKICK_ROOT_PATH + File.separator + localID;

                // Runs before the name check and the new renames so that prefixes left by an
                // earlier interrupted export are not mixed with this one's.
                cleanUpProject(scanDevice, sidekickPath);

                // Compares names case-insensitively against the last listing; the first match
                // decides, and a match with the same ID simply means this project is updated in
                // place.
                for (RemoteProjectDescriptor project : projectList) {
                    String sidekickProjectName = project.getProjectName();
                    String sidekickId = project.getFileName();
                    if (projectRename.equalsIgnoreCase(sidekickProjectName)) {
                        replaceRemoteProject = true;
                        if (!localID.equals(sidekickId)) {
                            replaceRemoteProject = true;
                            projectToReplace = project;
                        } else {
                            replaceRemoteProject = false;
                        }

                        break;
                    }
                }
                // Nothing has been renamed yet, so returning here leaves the device unchanged
                // apart from the cleanup.
                if (cancellationHandle.isCancelled()) {
                    return;
                }
                List<CtrlStorageFileObject> sidekickFileList = getControlFilesFromListResponse(scanDevice, sidekickPath);
                populateListsForStorageActionAndRenameSidekickFiles(localFiles,
                                                                    sidekickFileList,
                                                                    scanDevice,
                                                                    sidekickPath,
                                                                    oldFileList,
                                                                    newFilesList,
                                                                    unchangedFilesList,
                                                                    deletedFileList);
                // No file has been uploaded yet, so the empty newfiles list deletes nothing; the
                // OLD_ files to restore are those of the upload list whose OLD_ path was recorded.
                if (cancellationHandle.isCancelled()) {
                    rollbackOriginalProject(scanDevice, filesRenamedToOld(newFilesList, oldFileList, sidekickPath),
                                            unchangedFilesList, newfiles, deletedFileList, sidekickPath);
                    return;
                }
                // A failed marker write counts as an error, which skips the upload loop and leads
                // to the rollback below.
                boolean dirtyFileSaved = saveDirtyFileToSidekick(scanDevice, sidekickPath);
                hasError = !dirtyFileSaved;
                if (dirtyFileSaved) {

                    // The counter starts at 1 and is incremented inside each posted task; those
                    // tasks run in order, so three files report 1/3, 2/3 and 3/3.
                    int totalFiles = newFilesList.size();
                    AtomicInteger filesUploaded = new AtomicInteger(1);
                    for (ProjectFile newFile : newFilesList) {
                        // Returning mid-upload leaves the DIRTY marker, NEW_ files and prefixed
                        // originals on the device; they are resolved by the next cleanUpProject on
                        // this directory.
                        if (cancellationHandle.isCancelled()) {
                            return;
                        }
                        String taskId = "export_" + newFile.getName();
                        reporter.taskStarted(taskId, "", 1);
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            String progressTotal = MessageFormat.format(Messages.getString("EkaConnect.Progress.Total"),
                                                                        Integer.toString(filesUploaded.get()),
                                                                        Integer.toString(totalFiles));

                            reporter.updateTotalProgressDetails(new Double(filesUploaded.getAndIncrement()) / new Double(totalFiles), progressTotal);
                        });
                        // The first failed file stops the loop; files after it are neither
                        // uploaded nor recorded.
                        hasError = saveToSidekick(scanDevice, newfiles, newFile, sidekickPath, reporter, taskId);
                        if (hasError) {
                            break;
                        }
                    }
                    // Deleting the marker after the loop means the uploads are treated as
                    // complete. After an error it stays until the rollback below has finished.
                    if (!hasError) {
                        handleDeleteFile(scanDevice, sidekickPath + File.separator + FILE_DIRTY);
                    }
                }
                if (!hasError) {
                    // Only a fully uploaded export is finalized; the same-named project under
                    // another ID is deleted afterwards through deleteProject, which runs its own
                    // transfer pair.
                    finalizeNewProject(scanDevice, oldFileList, unchangedFilesList, newfiles, deletedFileList, sidekickPath);
                    if (replaceRemoteProject) {
                        deleteProject(projectToReplace);
                    }
                    hasError = false;
                } else {
                    // When replacing a same-named project, the failed export's whole directory is
                    // deleted through a descriptor that carries only the local ID as file name.
                    if (replaceRemoteProject) {
                        RemoteProjectDescriptor dummyProjectToDelete = new RemoteProjectDescriptor();
                        dummyProjectToDelete.setFileName(localID);
                        deleteProject(dummyProjectToDelete);
                    } else {
                        // Restores the previous files and deletes any uploaded NEW_ files, then
                        // removes the marker only if it was written, so an error during rollback
                        // leaves it for the next cleanUpProject.
                        rollbackOriginalProject(scanDevice, filesRenamedToOld(newFilesList, oldFileList, sidekickPath),
                                                unchangedFilesList, newfiles, deletedFileList, sidekickPath);
                        if (dirtyFileSaved) {
                            handleDeleteFile(scanDevice, sidekickPath + File.separator + FILE_DIRTY);
                        }
                    }
                    // Reports the failed upload; like the disk-space error below, this is
                    // rewrapped by the catch that follows.
                    throw new RemoteProjectStorageException(Messages.getString("Sidekick.UI.Alert.TransmitError"),
                                                            AlertType.ERROR);
                }
            } else {
                throw new RemoteProjectStorageException(Messages.getString("Sidekick.UI.Alert.DiskSpaceError"),
                                                        AlertType.ERROR);
            }
        } catch (Exception e) {
            // Any failure, including the checks above, is logged and surfaced as one generic
            // export error.
            LOGGER.error("IO Exception while exporting ", e);
            throw new RemoteProjectStorageException(Messages.getString("Sidekick.UI.Alert.GenericError"),
                                                    AlertType.ERROR,
                                                    e);
        } finally {
            // Returns the device to scan mode on every exit, including cancellations.
            flushProjectTransfer();
        }
    }

    /**
     * Deletes each entry listed in projects/<fileName>, then the directory itself; only the file
     * name of the descriptor is used, and the first failing delete aborts with a delete error.
     */
    @Override
    public void deleteProject(RemoteProjectDescriptor projectToDelete) throws RemoteProjectStorageException {
        ScanDevice scanDevice = getFirstScanDeviceWithStorageSupport();
        try {
            initiateProjectTransfer();
            String sidekickProjectPath = SIDEKICK_ROOT_PATH + File.separator + projectToDelete.getFileName();
            List<CtrlStorageFileObject> sidekckDeviceFiles = getControlFilesFromListResponse(scanDevice, sidekickProjectPath);
            // Entries are deleted by path whatever their type, using the listing taken before any
            // delete.
            for (CtrlStorageFileObject sidekckDeviceFile : sidekckDeviceFiles) {
                String projectFilePath = sidekickProjectPath + File.separator + sidekckDeviceFile.getName()
                                                                                                 .get();
                handleDeleteFile(scanDevice, projectFilePath);
            }
            // The directory is removed last so it is empty when the delete command reaches it; if
            // the listing failed, only this delete is attempted.
            handleDeleteFile(scanDevice, sidekickProjectPath);
        } catch (Exception e) {
            LOGGER.warn("Exception while deleting", e);
            throw new RemoteProjectStorageException(Messages.getString("Sidekick.UI.Alert.DeleteError"),
                                                    AlertType.ERROR,
                                                    e);
        } finally {
            flushProjectTransfer();
        }
    }


    /**
     * Probes for the DIRTY marker by opening it; any reply without an error code counts as
     * present, and a null reply counts as absent.
     */
    private boolean isDirtyExists(ScanDevice scanDevice, String path) {
        CtrlStorageOpenRespObject response = sendOpenRequest(scanDevice, path + File.separator + FILE_DIRTY);
        boolean dirtyExists = false;
        if (response != null && !response.getErrorCode()
                                         .isPresent()) {
            dirtyExists = true;
        }
        return dirtyExists;
    }

    /**
     * Resolves leftovers of an interrupted export first, then returns one file object per entry of
     * the project directory; these objects keep the device and command helper to read their
     * content later.
     */
    @Override
    public List<ProjectFile> importProject(RemoteProjectDescriptor remoteProjectDescriptor) throws RemoteProjectStorageException {
        ScanDevice scanDevice = getFirstScanDeviceWithStorageSupport();
        try {
            initiateProjectTransfer();
            String projectDirName = SIDEKICK_ROOT_PATH + File.separator + remoteProjectDescriptor.getFileName();
            // Cleanup renames and deletes on the device, so an import can change what is stored
            // there.
            cleanUpProject(scanDevice, projectDirName);
            return getListOfFilesToImport(scanDevice, projectDirName);

        } catch (Exception e) {
            LOGGER.error("Exception while importing projects from sidekick - ", e);
            throw new RemoteProjectStorageException(Messages.getString("Sidekick.UI.Alert.ImportError"),
                                                    AlertType.ERROR,
                                                    e);
        }
    }

    /**
     * Wraps every listed entry, without filtering by type, in a RemoteProjectFileForImport bound
     * to its full device path.
     */
    private List<ProjectFile> getListOfFilesToImport(ScanDevice scanDevice, String dirPath) {
        List<CtrlStorageFileObject> controlFiles = getControlFilesFromListResponse(scanDevice, dirPath);
        List<ProjectFile> projectFiles = new ArrayList<>();
        for (CtrlStorageFileObject controlFile : controlFiles) {
            ProjectFile rpFile = new RemoteProjectFileForImport(controlFile,
                                                                dirPath + File.separator + controlFile.getName()
                                                                                                      .get(),
                                                                scanDevice,
                                                                commandHelper);
            projectFiles.add(rpFile);
        }
        return projectFiles;
    }

    /**
     * Puts the device back into scan mode, pairing with initiateProjectTransfer.
     */
    @Override
    public void flushProjectTransfer() {
        commandHelper.activateScanMode(getFirstScanDeviceWithStorageSupport());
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
     * Clears the free-space label on the JavaFX thread; the project list and enabled flag are left
     * as they are.
     */
    @Override
    public void reset() {
        JavaFXUtil.runLaterInJfxThread(() -> freeStorageLabel.set(""));
    }
}
