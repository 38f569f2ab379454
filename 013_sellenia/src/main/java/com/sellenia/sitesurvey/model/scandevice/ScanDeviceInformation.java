package com.sellenia.sitesurvey.model.scandevice;

import java.util.Locale;
import java.util.Objects;

/**
 * Identification of the device a scanner, BLE adapter or spectrum analyzer is built into (vendor, model, firmware
 * and serial number), as the device reports it and as the project file stores it. Two informations are equal when
 * all four values are.
 */
public class ScanDeviceInformation {

    private static final String SIDEKICK = "sidekick";

    private final String vendor;
    private final String model;
    private final String firmware;
    private final String serial;

    public ScanDeviceInformation(String vendor, String model, String firmware, String serial) {
        this.vendor = vendor;
        this.model = model;
        this.firmware = firmware;
        this.serial = serial;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getSerial() {
        return serial;
    }

    /** True for a Sidekick scanning device of any generation: its model name names it. */
    public boolean isSidekickDevice() {
        return model != null && model.toLowerCase(Locale.ROOT).contains(SIDEKICK);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScanDeviceInformation that = (ScanDeviceInformation) o;
        return Objects.equals(vendor, that.vendor) && Objects.equals(model, that.model)
                && Objects.equals(firmware, that.firmware) && Objects.equals(serial, that.serial);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vendor, model, firmware, serial);
    }

    @Override
    public String toString() {
        return vendor + " " + model + " (firmware " + firmware + ", serial " + serial + ")";
    }
}
