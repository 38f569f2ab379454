/*
 * Holds vendor, model, firmware and serial strings for one analyzer device, plus a UUID named for
 * a scan-device record, on top of Base. Every field starts null and changes only through its plain
 * setter, which does no validation, so anyone reading this object must handle any field being
 * absent.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): SpectrumAnalyzerInformation.
 */
public class SpectrumAnalyzerInformation extends Base {
    private String vendor;
    private String model;
    private String firmware;
    private String serial;
    /**
     * Only the UUID is kept. This class never resolves it, so nothing here checks that a matching
     * record exists.
     */
    private UUID scanDeviceInformationId;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public UUID getScanDeviceInformationId() {
        return scanDeviceInformationId;
    }

    public void setScanDeviceInformationId(UUID scanDeviceInformationId) {
        this.scanDeviceInformationId = scanDeviceInformationId;
    }
}
