/*
 * Holds one Wi-Fi adapter's details as plain nullable properties: identity strings, driver
 * details, two whole-number calibration values and a UUID. Each setter stores what it is given
 * without checks, and each getter returns the stored value. The calibration setters are the only
 * ones that convert their input: they accept any Number and keep it as an Integer.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): WifiAdapterInformation.
 */
public class WifiAdapterInformation extends Base {
    private String name;
    private String mac;
    private String vendor;
    private String chipset;
    private String revision;
    /**
     * Kept as text; nothing here parses or checks its form.
     */
    private String driverDate;
    private String driverFiles;
    private String driverProvider;
    private String driverVersion;
    private Integer calibrationValue2Gig;
    private Integer calibrationValue5Gig;
    /**
     * Only the UUID value is held here; nothing in this class resolves it.
     */
    private UUID scanDeviceInformationId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getChipset() {
        return chipset;
    }

    public void setChipset(String chipset) {
        this.chipset = chipset;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getDriverDate() {
        return driverDate;
    }

    public void setDriverDate(String driverDate) {
        this.driverDate = driverDate;
    }

    public String getDriverFiles() {
        return driverFiles;
    }

    public void setDriverFiles(String driverFiles) {
        this.driverFiles = driverFiles;
    }

    public String getDriverProvider() {
        return driverProvider;
    }

    public void setDriverProvider(String driverProvider) {
        this.driverProvider = driverProvider;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    public void setDriverVersion(String driverVersion) {
        this.driverVersion = driverVersion;
    }

    public Integer getCalibrationValue2Gig() {
        return calibrationValue2Gig;
    }

    /** Whole dB; a fraction is dropped. */
    public void setCalibrationValue2Gig(Number calibrationValue2Gig) {
        // A null argument clears the value. Otherwise intValue() is applied: a Double is truncated
        // toward zero, so 3.7 becomes 3 and -2.9 becomes -2. A Long outside the int range keeps
        // only its low 32 bits.
        this.calibrationValue2Gig = calibrationValue2Gig == null ? null : calibrationValue2Gig.intValue();
    }

    public Integer getCalibrationValue5Gig() {
        return calibrationValue5Gig;
    }

    /** Whole dB; a fraction is dropped. */
    public void setCalibrationValue5Gig(Number calibrationValue5Gig) {
        // Same conversion as the 2.4 GHz setter: null stays null, and 5.9 is stored as 5.
        this.calibrationValue5Gig = calibrationValue5Gig == null ? null : calibrationValue5Gig.intValue();
    }

    public UUID getScanDeviceInformationId() {
        return scanDeviceInformationId;
    }

    public void setScanDeviceInformationId(UUID scanDeviceInformationId) {
        this.scanDeviceInformationId = scanDeviceInformationId;
    }
}
