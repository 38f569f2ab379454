/*
 * Records one interval as a start and end Long, with a UUID in wifiAdapterInformationId, bssid and
 * essid strings, an Integer primary channel, a Technology value and two Double data rates. Unlike
 * most classes here it does not extend Base, so it has no id or status of its own and is
 * identified only through the values it carries.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): AssociationInterval.
 */
public class AssociationInterval {
    private UUID wifiAdapterInformationId;
    /**
     * Boxed Long; nothing here checks that startTime is at or before endTime, and either may be
     * null.
     */
    private Long startTime;
    private Long endTime;
    private String bssid;
    private String essid;
    /**
     * Integer, so an unset channel is null rather than 0.
     */
    private Integer primaryChannel;
    private Technology technology;
    private Double txDataRate;
    private Double rxDataRate;

    public UUID getWifiAdapterInformationId() {
        return wifiAdapterInformationId;
    }

    public void setWifiAdapterInformationId(UUID wifiAdapterInformationId) {
        this.wifiAdapterInformationId = wifiAdapterInformationId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getEssid() {
        return essid;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public Integer getPrimaryChannel() {
        return primaryChannel;
    }

    public void setPrimaryChannel(Integer primaryChannel) {
        this.primaryChannel = primaryChannel;
    }

    public Technology getTechnology() {
        return technology;
    }

    public void setTechnology(Technology technology) {
        this.technology = technology;
    }

    public Double getTxDataRate() {
        return txDataRate;
    }

    public void setTxDataRate(Double txDataRate) {
        this.txDataRate = txDataRate;
    }

    public Double getRxDataRate() {
        return rxDataRate;
    }

    public void setRxDataRate(Double rxDataRate) {
        this.rxDataRate = rxDataRate;
    }
}
