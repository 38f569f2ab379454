/*
 * Wraps a list of NetworkCapacitySetting objects.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): NetworkCapacitySettingContainer.
 */
public class NetworkCapacitySettingContainer {
    /**
     * Starts as an empty ArrayList, so a new container yields an empty list, not null. The setter
     * can still replace it with null or with any other list.
     */
    private List<NetworkCapacitySetting> networkCapacitySettings = new ArrayList<>();

    public List<NetworkCapacitySetting> getNetworkCapacitySettings() {
        return networkCapacitySettings;
    }

    public void setNetworkCapacitySettings(List<NetworkCapacitySetting> networkCapacitySettings) {
        this.networkCapacitySettings = networkCapacitySettings;
    }
}
