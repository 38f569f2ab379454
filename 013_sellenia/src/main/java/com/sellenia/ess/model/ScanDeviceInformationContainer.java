/*
 * Wraps a list of ScanDeviceInformation objects.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ScanDeviceInformationContainer.
 */
public class ScanDeviceInformationContainer {
    /**
     * Starts as an empty ArrayList, so a new container yields an empty list, not null. The setter
     * can still replace it with null or with any other list.
     */
    private List<ScanDeviceInformation> scanDeviceInformations = new ArrayList<>();

    public List<ScanDeviceInformation> getScanDeviceInformations() {
        return scanDeviceInformations;
    }

    public void setScanDeviceInformations(List<ScanDeviceInformation> scanDeviceInformations) {
        this.scanDeviceInformations = scanDeviceInformations;
    }
}
