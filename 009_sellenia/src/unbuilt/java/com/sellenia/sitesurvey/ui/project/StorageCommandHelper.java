/*
 * Thin wrapper over a Sidekick object that issues storage control commands (list, info, save,
 * open, transmit, receive, delete and move) plus scan suspend and restore. Each storage command
 * returns the device's typed response object. On an IOException or SidekickProtocolException it
 * logs the message and rethrows the exception wrapped in an unchecked RuntimeException, so callers
 * need no checked handling but must expect runtime failures. Suspending scanning only logs a
 * failure, and restoring scanning is a plain pass-through. The helper holds no state beyond the
 * Sidekick it was built with.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.esp.Sidekick;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageListRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageSaveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageTransmitRespObject;
import com.sellenia.support.SidekickProtocolException;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageCommandHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(StorageCommandHelper.class);
    private final Sidekick sidekick;

    public StorageCommandHelper() {
        // The no-argument form binds to the shared Sidekick.SIDEKICK instance, so every helper
        // built this way talks to the same Sidekick object.
        this(Sidekick.SIDEKICK);
    }

    public StorageCommandHelper(final Sidekick sidekick) {
        this.sidekick = sidekick;
    }

    public void restoreScanning() {
        sidekick.restoreScanning();
    }

    /**
     * A failure here is logged and swallowed, so the caller carries on with its storage work even
     * when scanning could not be suspended.
     */
    public void suspendScanning() {
        try {
            sidekick.suspendScanning();
        } catch (IOException | SidekickProtocolException e) {
            LOGGER.error("Exception while suspending scanning: {}", e.getMessage());
        }
    }

    public CtrlStorageListRespObject sendStorageList(final String path) {
        try {
            return sidekick.sendStorageList(path);
        } catch (IOException | SidekickProtocolException e) {
            // Only the exception message is logged here. The full cause and its stack trace travel
            // inside the thrown RuntimeException.
            LOGGER.error("IO Exception while sending storage list: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public CtrlStorageInfoRespObject sendStorageInfo() {
        try {
            return sidekick.sendStorageInfo();
        } catch (IOException | SidekickProtocolException e) {
            LOGGER.error("IO Exception while sending storage info: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public CtrlStorageSaveRespObject sendStorageSave(final String path) {
        try {
            return sidekick.sendStorageSave(path);
        } catch (IOException | SidekickProtocolException e) {
            LOGGER.error("IO Exception while sending storage save: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * The argument order differs from the delegate's: this method takes the stream first, while
     * the Sidekick call takes the chunk size first.
     */
    public CtrlStorageTransmitRespObject sendStorageTransmit(final InputStream inputStream, final int chunkSize) {
        try {
            return sidekick.sendStorageTransmit(chunkSize, inputStream);
        } catch (IOException | SidekickProtocolException e) {
            LOGGER.error("IO Exception while sending storage transmit: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public CtrlStorageOpenRespObject sendStorageOpen(final String path) {
        try {
            return sidekick.sendStorageOpen(path);
        } catch (IOException | SidekickProtocolException e) {
            LOGGER.error("IO Exception while sending storage open: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public CtrlStorageReceiveRespObject sendStorageReceive(final int chunkSize) {
        try {
            return sidekick.sendStorageReceive(chunkSize);
        } catch (IOException | SidekickProtocolException e) {
            LOGGER.error("IO Exception while sending storage receive: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public CtrlStorageDeleteRespObject sendStorageDelete(final String path) {
        try {
            return sidekick.sendStorageDelete(path);
        } catch (IOException | SidekickProtocolException e) {
            LOGGER.error("IO Exception while sending storage delete: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Source and destination are passed through in the same order. Failure handling is the same
     * log-and-wrap pattern as the other commands.
     */
    public CtrlStorageMoveRespObject sendStorageMove(final String source, final String destination) {
        try {
            return sidekick.sendStorageMove(source, destination);
        } catch (IOException | SidekickProtocolException e) {
            LOGGER.error("IO Exception while sending storage move: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
