/*
 * Wraps the list of adapter records. The list starts empty rather than null, but the setter stores
 * whatever list it receives, null included, without copying it.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): WifiAdapterInformationContainer.
 */
public class WifiAdapterInformationContainer {
    private List<WifiAdapterInformation> wifiAdapterInformations = new ArrayList<>();

    /**
     * Returns the live list, so a caller's changes alter this container.
     */
    public List<WifiAdapterInformation> getWifiAdapterInformations() {
        return wifiAdapterInformations;
    }

    public void setWifiAdapterInformations(List<WifiAdapterInformation> wifiAdapterInformations) {
        this.wifiAdapterInformations = wifiAdapterInformations;
    }
}
