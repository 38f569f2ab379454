/*
 * Sends storage commands and scan-mode changes to a scan device over its ESP endpoint. Every
 * public method first looks up the device's EspEndpointManager in the gateway's device-to-manager
 * map. If no manager is mapped, it returns null, or false for scan mode, without sending anything.
 * Otherwise it forwards to the matching manager method. IOException and EspException are turned
 * into a logged error and a null result, so callers must read null as both "not connected" and
 * "failed". The helper keeps no state besides the gateway and enforces no order between commands,
 * such as open before receive.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.esp.EspClientGateway;
import com.sellenia.client.esp.EspEndpointManager;
import com.sellenia.commons.log.Log;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageListRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageSaveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageTransmitRespObject;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.accesspoint.EspException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

public class StorageCommandHelper {
    private static final Log LOGGER = Log.get(StorageCommandHelper.class);

    /**
     * The device-to-manager map is fetched from the gateway on every call rather than cached in
     * this helper.
     */
    private final EspClientGateway espClientGateway;

    public StorageCommandHelper(EspClientGateway espClientGateway) {
        this.espClientGateway = espClientGateway;
    }

    /**
     * Activates Scan Mode
     * @return Boolean true if the operation is finished
     */
    public boolean activateScanMode(ScanDevice scanDevice) {
        // Stays false unless the manager returns true, so a missing device, a thrown exception and
        // a negative reply all look the same to the caller.
        boolean result = false;
        // The outer catch also covers failures of the endpoint lookup itself, which are logged at
        // info level as a disconnect; deActivateScanMode has no such outer catch.
        try {
            Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
            if (espEndpointManagerOptional.isPresent()) {
                try {
                    // The value 1 with the flag true is the activation request; deActivateScanMode
                    // sends 0 with false.
                    result = espEndpointManagerOptional.get().changeScanMode((byte)1, true);
                } catch (Exception e) {
                    LOGGER.error("Exception while sending activate scan-mode : " + e.getMessage());
                }
            }
        }catch (Exception e) {
            LOGGER.info("Sidekick disconnected due to error.");
        }
        return result;
    }

    /**
     * Best effort deactivation of scan mode.
     * @return Boolean Result of sending scan mode deactivate
     */
    public boolean deActivateScanMode(ScanDevice scanDevice) {
        boolean result = false;
        // Here an exception from the lookup is not caught and reaches the caller; only failures of
        // changeScanMode itself are swallowed.
        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (espEndpointManagerOptional.isPresent()) {
            try {
                // Every exception type is caught here, so a failed send gives false rather than an
                // exception.
                result = espEndpointManagerOptional.get().changeScanMode((byte)0, false);
            } catch (Exception e) {
                LOGGER.error("Exception while sending storage deactivate scan-mode : " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Sends Storage List operation. Returns the response object or null.
     * @param textFilter File filter(can be empty)
     * @return CtrlStorageResponseObject or null
     */
    public CtrlStorageListRespObject sendStorageList(ScanDevice scanDevice, String textFilter) {
        // The filter is forwarded unchanged. Only IOException and EspException are caught; any
        // other runtime exception from the manager reaches the caller, and the same holds for
        // every send method below.
        CtrlStorageListRespObject ctrlStorageListRespObject = null;
        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (!espEndpointManagerOptional.isPresent()) {
            return ctrlStorageListRespObject;
        }
        try {
            ctrlStorageListRespObject = espEndpointManagerOptional.get().sendStorageList(scanDevice, textFilter);
        }catch (IOException e) {
            LOGGER.error("IO Exception while sending storage list : " + e.getMessage());
        }catch (EspException e) {
            LOGGER.error("EspException while sending storage list : " + e.getMessage());
        }
        return ctrlStorageListRespObject;
    }

    /**
     * Sends Storage info command. Returns CtrlStorageResponseObject or null.
     * @return CtrlStorageResponseObject or null
     */
    public CtrlStorageInfoRespObject sendStorageInfo(ScanDevice scanDevice) {
        CtrlStorageInfoRespObject ctrlStorageInfoRespObject = null;
        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (!espEndpointManagerOptional.isPresent()) {
            return ctrlStorageInfoRespObject;
        }
        try {
            // Only the device is sent; the reply is returned as is, or null on a caught failure.
            ctrlStorageInfoRespObject = espEndpointManagerOptional.get().sendStorageInfo(scanDevice);
        }catch (IOException e) {
            LOGGER.error("IO Exception while sending storage info : " + e.getMessage());
        }catch (EspException e) {
            LOGGER.error("EspException while sending storage info : " + e.getMessage());
        }
        return ctrlStorageInfoRespObject;
    }

    /**
     * Sends Storage save command. Response object or null on error.
     * @param fileName to be saved.
     * @return CtrlStorageResponseObject or null
     */
    public CtrlStorageSaveRespObject sendStorageSave(String fileName, ScanDevice scanDevice) {
        // Unlike the other commands, this method takes the file name before the scan device, and
        // it passes them to the manager in that same order.
        CtrlStorageSaveRespObject ctrlStorageSaveRespObject = null;
        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (!espEndpointManagerOptional.isPresent()) {
            return ctrlStorageSaveRespObject;
        }
        try {
            ctrlStorageSaveRespObject = espEndpointManagerOptional.get().sendStorageSave(fileName, scanDevice);
        }catch (IOException e) {
            LOGGER.error("IO Exception while sending storage save : " + e.getMessage());
        }catch (EspException e) {
            LOGGER.error("EspException while sending storage save : " + e.getMessage());
        }
        return ctrlStorageSaveRespObject;
    }

    /**
     * Sends Storage transmit command. Returns response object. Null on error
     * @param inputStream input stream
     * @param length of the stream
     * @return CtrlStorageResponseObject or null
     */
    public CtrlStorageTransmitRespObject sendStorageTransmit(ScanDevice scanDevice, InputStream inputStream, int length) {
        CtrlStorageTransmitRespObject ctrlStorageTransmitRespObject = null;
        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (!espEndpointManagerOptional.isPresent()) {
            return ctrlStorageTransmitRespObject;
        }
        try {
            // The device is used only to choose the endpoint; the manager receives just the length
            // and the stream. The length is not checked against the stream, and this helper does
            // not close the stream, so the caller keeps ownership of it.
            ctrlStorageTransmitRespObject = espEndpointManagerOptional.get().sendStorageTransmit(length, inputStream);
        }catch (IOException e) {
            LOGGER.error("IO Exception while sending storage transmit : " + e.getMessage());
        }catch (EspException e) {
            LOGGER.error("EspException while sending storage transmit : " + e.getMessage());
        }
        return ctrlStorageTransmitRespObject;
    }

    /**
     * Sends storage open command.
     * @param fileName into buffer
     * @return Response object or null on error.
     */
    public CtrlStorageOpenRespObject sendStorageOpen(ScanDevice scanDevice, String fileName) {
        CtrlStorageOpenRespObject ctrlStorageOpenRespObject = null;

        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (!espEndpointManagerOptional.isPresent()) {
            return ctrlStorageOpenRespObject;
        }
        try {
            // The file name is passed as given, with no check for null or empty.
            ctrlStorageOpenRespObject = espEndpointManagerOptional.get().sendStorageOpen(scanDevice, fileName);
        }catch (IOException e) {
            LOGGER.error("IO Exception while sending storage open : " + e.getMessage());
        }catch (EspException e) {
            LOGGER.error("EspException while sending storage open : " + e.getMessage());
        }
        return ctrlStorageOpenRespObject;
    }

    /**
     * Sends storage receive command.
     * @param size of the data to be received.
     * @return response object or null on error
     */
    public CtrlStorageReceiveRespObject sendStorageReceive(ScanDevice scanDevice, int size) {
        CtrlStorageReceiveRespObject ctrlStorageReceiveRespObject = null;
        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (!espEndpointManagerOptional.isPresent()) {
            return ctrlStorageReceiveRespObject;
        }
        try {
            // The size goes through unchecked, so zero or negative values are not filtered out
            // here.
            ctrlStorageReceiveRespObject = espEndpointManagerOptional.get().sendStorageReceive(scanDevice, size);
        }catch (IOException e) {
            LOGGER.error("IO Exception while sending storage receive : " + e.getMessage());
        }catch (EspException e) {
            LOGGER.error("EspException while sending storage receive : " + e.getMessage());
        }
        return ctrlStorageReceiveRespObject;
    }

    /**
     * Sends storage delete command.
     * @param fileName to be deleted
     * @return Response object or null on error
     */
    public CtrlStorageDeleteRespObject sendStorageDelete(ScanDevice scanDevice, String fileName) {
        CtrlStorageDeleteRespObject ctrlStorageDeleteRespObject = null;
        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (!espEndpointManagerOptional.isPresent()) {
            return ctrlStorageDeleteRespObject;
        }
        try {
            // Only a null reply tells the caller that the delete was not sent or failed; nothing
            // else is reported.
            ctrlStorageDeleteRespObject = espEndpointManagerOptional.get().sendStorageDelete(scanDevice, fileName);
        }catch (IOException e) {
            LOGGER.error("IO Exception while sending storage delete : " + e.getMessage());
        }catch (EspException e) {
            LOGGER.error("EspException while sending storage delete : " + e.getMessage());
        }
        return ctrlStorageDeleteRespObject;
    }

    /**
     * Sends storage move command.
     * @param sourceFile source file name
     * @param destinationFile destination file name
     * @return Response object or null on error
     */
    public CtrlStorageMoveRespObject sendStorageMove(ScanDevice scanDevice, String sourceFile, String destinationFile) {
        CtrlStorageMoveRespObject ctrlStorageMoveRespObject = null;
        Optional<EspEndpointManager> espEndpointManagerOptional = getEndpointManagerForScanDevice(scanDevice);
        if (!espEndpointManagerOptional.isPresent()) {
            return ctrlStorageMoveRespObject;
        }
        try {
            // The source and destination names are forwarded in that order; a null result means
            // the move was not sent or failed.
            ctrlStorageMoveRespObject = espEndpointManagerOptional.get().sendStorageMove(scanDevice, sourceFile, destinationFile);
        }catch (IOException e) {
            LOGGER.error("IO Exception while sending storage move : " + e.getMessage());
        }catch (EspException e) {
            LOGGER.error("EspException while sending storage move : " + e.getMessage());
        }
        return ctrlStorageMoveRespObject;
    }

    /**
     * The device is used as a map key, so ScanDevice equality decides the match. A missing entry
     * and an entry mapped to null both give an empty Optional.
     */
    private Optional<EspEndpointManager> getEndpointManagerForScanDevice(ScanDevice scanDevice) {
        Map<ScanDevice, EspEndpointManager> scanDevicesEndPointManagersMap = espClientGateway.getScanDevicesEndPointManagersMap();
        return Optional.ofNullable(scanDevicesEndPointManagersMap.get(scanDevice));
    }
}
