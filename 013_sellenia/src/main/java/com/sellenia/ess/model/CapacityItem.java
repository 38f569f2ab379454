/*
 * Pairs an Integer device count with the UUIDs of a device profile and a usage profile, under its
 * own UUID identifier. It does not extend Base, so identifier is its only id and it has no status;
 * Area holds a list of these in capacityItems.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): CapacityItem.
 */
public class CapacityItem {
    private UUID identifier;
    private Integer deviceCount;
    private UUID deviceProfileId;
    private UUID usageProfileId;

    public UUID getIdentifier() {
        return identifier;
    }

    public void setIdentifier(UUID identifier) {
        this.identifier = identifier;
    }

    public Integer getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(Integer deviceCount) {
        this.deviceCount = deviceCount;
    }

    public UUID getDeviceProfileId() {
        return deviceProfileId;
    }

    public void setDeviceProfileId(UUID deviceProfileId) {
        this.deviceProfileId = deviceProfileId;
    }

    public UUID getUsageProfileId() {
        return usageProfileId;
    }

    public void setUsageProfileId(UUID usageProfileId) {
        this.usageProfileId = usageProfileId;
    }
}
