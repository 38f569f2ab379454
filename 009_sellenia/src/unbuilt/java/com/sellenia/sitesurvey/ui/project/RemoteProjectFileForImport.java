/*
 * Reads a project file from remote storage with two commands: open the full path, then receive
 * using the request id the open returns. The payload of the receive response is the data stream.
 * Name, size and hash come from the storage file descriptor and do not contact the device.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.esp2.packet.control.CtrlStorageFileObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class RemoteProjectFileForImport implements ProjectFile {

    private final CtrlStorageFileObject fileObject;

    private final String fullRemotePath;

    private final StorageCommandHelper storageCommandHelper;

    public RemoteProjectFileForImport(CtrlStorageFileObject fileObject,
                                      String fullRemotePath,
                                      StorageCommandHelper storageCommandHelper) {
        this.fileObject = fileObject;
        this.fullRemotePath = fullRemotePath;
        this.storageCommandHelper = storageCommandHelper;
    }

    @Override
    public String getName() {
        // Throws NoSuchElementException when the descriptor has no name.
        return fileObject.getName().get();
    }

    @Override
    public InputStream getData() throws IOException {
        CtrlStorageOpenRespObject result = storageCommandHelper.sendStorageOpen(fullRemotePath);

        if (result == null) {
            throw new IOException("Failed to open remote project file for import: " + fullRemotePath);
        } else if (result.getErrorCode().isPresent()) {
            throw new IOException("Failed to open remote project file for import: " + fullRemotePath + ". Got error " + result.getErrorCode().get().toString());
        }

        // Assumes that an open response without an error code always carries a request id; if it
        // does not, get() throws NoSuchElementException instead of IOException.
        CtrlStorageReceiveRespObject receiveResult = storageCommandHelper.sendStorageReceive(result.getRequestId().get());
        if (receiveResult == null) {
            throw new IOException("Failed to open remote project file for import: " + fullRemotePath + ". Error when receiving data.");
        }

        return receiveResult.getPayload();
    }

    @Override
    public long getSize() {
        // Taken from the descriptor rather than from the transferred payload; an absent size
        // throws NoSuchElementException.
        return fileObject.getSize().get();
    }

    @Override
    public Optional<String> getMd5Hash() {
        return fileObject.getHash();
    }

}
