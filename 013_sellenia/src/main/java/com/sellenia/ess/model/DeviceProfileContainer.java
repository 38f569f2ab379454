package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): DeviceProfileContainer.
 */
public class DeviceProfileContainer {
    private List<DeviceProfile> deviceProfiles = new ArrayList<>();

    public List<DeviceProfile> getDeviceProfiles() {
        return deviceProfiles;
    }

    public void setDeviceProfiles(List<DeviceProfile> deviceProfiles) {
        this.deviceProfiles = deviceProfiles;
    }
}
