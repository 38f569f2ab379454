/*
 * Links a measured radio to one access point by UUID, to a list of measurement UUIDs, and to an
 * optional Channel. It extends Base, and every field starts null.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): MeasuredRadio.
 */
public class MeasuredRadio extends Base {
    private UUID accessPointId;
    private List<UUID> accessPointMeasurementIds;
    private Channel overridingChannel;

    public UUID getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(UUID accessPointId) {
        this.accessPointId = accessPointId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object. It is null
     * until set.
     */
    public List<UUID> getAccessPointMeasurementIds() {
        return accessPointMeasurementIds;
    }

    public void setAccessPointMeasurementIds(List<UUID> accessPointMeasurementIds) {
        this.accessPointMeasurementIds = accessPointMeasurementIds;
    }

    public Channel getOverridingChannel() {
        return overridingChannel;
    }

    public void setOverridingChannel(Channel overridingChannel) {
        this.overridingChannel = overridingChannel;
    }
}
