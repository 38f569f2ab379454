/*
 * Represents a ProjectFile stored on a scan device. Name, size and hash come from the
 * CtrlStorageFileObject listing, without any device traffic. getData sends a storage-open command
 * for the full remote path, then a receive command that uses the request id returned by the open,
 * and hands back the receive payload.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.esp2.packet.control.CtrlStorageFileObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;
import com.sellenia.sitesurvey.scandevice.ScanDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class RemoteProjectFileForImport implements ProjectFile {

	private final CtrlStorageFileObject fileObject;
	private final String fullRemotePath;
	private final ScanDevice scanDevice;
	private final StorageCommandHelper storageCommandHelper;

	public RemoteProjectFileForImport(CtrlStorageFileObject fileObject, String fullRemotePath,
			ScanDevice scanDevice, StorageCommandHelper storageCommandHelper) {
		this.fileObject = fileObject;
		this.fullRemotePath = fullRemotePath;
		this.scanDevice = scanDevice;
		this.storageCommandHelper = storageCommandHelper;
	}

	@Override
	public String getName() {
		// Optional.get throws NoSuchElementException if the listing carries no name.
		return fileObject.getName().get();
	}

	@Override
	public InputStream getData() throws IOException {
		CtrlStorageOpenRespObject openRespObject = storageCommandHelper.sendStorageOpen(scanDevice, fullRemotePath);
		// A null response and a present error code each become an IOException naming the path; the
		// error code is added to the message.
		if (openRespObject == null) {
			throw new IOException("Failed to open remote project file for import: " + fullRemotePath);
		}
		if (openRespObject.getErrorCode().isPresent()) {
			throw new IOException("Failed to open remote project file for import: " + fullRemotePath
					+ ". Got error " + openRespObject.getErrorCode().get().toString());
		}
		CtrlStorageReceiveRespObject receiveRespObject = storageCommandHelper.sendStorageReceive(scanDevice,
				openRespObject.getRequestId().get());
		if (receiveRespObject == null) {
			throw new IOException("Failed to open remote project file for import: " + fullRemotePath
					+ ". Error when receiving data.");
		}
		return receiveRespObject.getPayload();
	}

	@Override
	public long getSize() {
		// As with the name, an absent size makes Optional.get throw.
		return fileObject.getSize().get();
	}

	@Override
	public Optional<String> getMd5Hash() {
		// The listing's optional hash is passed through unchanged, so the result is empty when the
		// device reports no hash.
		return fileObject.getHash();
	}

}
