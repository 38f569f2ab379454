/*
 * Describes one Wi-Fi recording track as plain nullable properties. These are UUIDs for an adapter
 * record and a binary file, lists of measurement ids, scannings, channels and technologies, a wait
 * time, a regulatory domain and two flags. Every setter stores its argument as given, and every
 * getter returns the stored object, so callers share the lists rather than getting copies.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): WifiTrack.
 */
public class WifiTrack {
    private UUID wifiAdapterInformationId;
    private UUID binaryFileId;
    private List<UUID> accessPointMeasurementIds;
    private List<Scanning> scannings;
    private List<Integer> channels;
    /**
     * A bare Long; nothing in this class fixes its unit or range.
     */
    private Long channelWaitTime;
    private List<Technology> technologies;
    private RegulatoryDomain regulatoryDomain;
    /**
     * Boxed flags: unset means null, not false.
     */
    private Boolean primary;
    private Boolean secondary;

    public UUID getWifiAdapterInformationId() {
        return wifiAdapterInformationId;
    }

    public void setWifiAdapterInformationId(UUID wifiAdapterInformationId) {
        this.wifiAdapterInformationId = wifiAdapterInformationId;
    }

    public UUID getBinaryFileId() {
        return binaryFileId;
    }

    public void setBinaryFileId(UUID binaryFileId) {
        this.binaryFileId = binaryFileId;
    }

    public List<UUID> getAccessPointMeasurementIds() {
        return accessPointMeasurementIds;
    }

    public void setAccessPointMeasurementIds(List<UUID> accessPointMeasurementIds) {
        this.accessPointMeasurementIds = accessPointMeasurementIds;
    }

    public List<Scanning> getScannings() {
        return scannings;
    }

    public void setScannings(List<Scanning> scannings) {
        this.scannings = scannings;
    }

    public List<Integer> getChannels() {
        return channels;
    }

    public void setChannels(List<Integer> channels) {
        this.channels = channels;
    }

    public Long getChannelWaitTime() {
        return channelWaitTime;
    }

    public void setChannelWaitTime(Long channelWaitTime) {
        this.channelWaitTime = channelWaitTime;
    }

    public List<Technology> getTechnologies() {
        return technologies;
    }

    public void setTechnologies(List<Technology> technologies) {
        this.technologies = technologies;
    }

    public RegulatoryDomain getRegulatoryDomain() {
        return regulatoryDomain;
    }

    public void setRegulatoryDomain(RegulatoryDomain regulatoryDomain) {
        this.regulatoryDomain = regulatoryDomain;
    }

    /**
     * Returns the boxed value, which may be null. Using it directly in an if-condition unboxes it
     * and throws NullPointerException when it was never set.
     */
    public Boolean isPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public Boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(Boolean secondary) {
        this.secondary = secondary;
    }
}
