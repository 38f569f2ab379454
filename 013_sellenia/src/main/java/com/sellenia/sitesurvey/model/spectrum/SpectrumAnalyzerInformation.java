/*
 * Holds an analyzer's identifying strings and, optionally, the scanning device that contains it,
 * as a value that cannot change. equals and hashCode both cover all five fields through Objects,
 * so null strings are allowed and two nulls match. getFormattedDeviceName joins vendor and model,
 * and toString builds on it.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Objects;
import java.util.Optional;

/**
 * Identification of a spectrum analyzer (model, vendor, firmware, serial number) and of the scanning device it is
 * built into, when it is. Two informations are equal when all values are.
 */
public class SpectrumAnalyzerInformation {

    private final String modelName;
    private final String vendorName;
    private final String firmware;
    private final String serial;
    private final Optional<ScanDeviceInformation> scanDeviceInformation;

    public SpectrumAnalyzerInformation(String modelName, String vendorName, String firmware, String serial,
                                       Optional<ScanDeviceInformation> scanDeviceInformation) {
        this.modelName = modelName;
        this.vendorName = vendorName;
        this.firmware = firmware;
        this.serial = serial;
        this.scanDeviceInformation = scanDeviceInformation;
    }

    public String getModelName() {
        return modelName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getSerial() {
        return serial;
    }

    public Optional<ScanDeviceInformation> getScanDeviceInformation() {
        return scanDeviceInformation;
    }

    /** "Vendor Model" as the user sees the analyzer. */
    public String getFormattedDeviceName() {
        // Example: vendor "V" and model "M" give "V M". A null part appears as the text "null"
        // through string concatenation.
        return vendorName + " " + modelName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SpectrumAnalyzerInformation that = (SpectrumAnalyzerInformation) o;
        // The Optional is compared too, so an empty and a present scan device information are
        // unequal even when all four strings match.
        return Objects.equals(modelName, that.modelName) && Objects.equals(vendorName, that.vendorName)
                && Objects.equals(firmware, that.firmware) && Objects.equals(serial, that.serial)
                && Objects.equals(scanDeviceInformation, that.scanDeviceInformation);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so objects that are equal always share a hash code.
        return Objects.hash(modelName, vendorName, firmware, serial, scanDeviceInformation);
    }

    @Override
    public String toString() {
        // Example: vendor V, model M, firmware F and serial S give "V M (firmware F, serial S)".
        return getFormattedDeviceName() + " (firmware " + firmware + ", serial " + serial + ")";
    }
}
