/*
 * Stand-in for the MAC grouping library (com.sellenia.macgrouping, which no part holds; 013's GroupingServicesCache,
 * KotlinGroupingOperation and SInspectorUtils call it). Written from those callers; its grouping rule (same primary
 * channel, addresses that differ only in the lowest four bits) is this stand-in's own.
 */
package com.sellenia.macgrouping.grouping.model;

import java.util.List;

/**
 * One access point measurement as the grouping sees it. The original access point and radio ids
 * are null for a measurement that no radio holds yet; the new radio id is the radio the grouping
 * put it in (null for a radio the grouping created).
 */
public class GroupableAccessPointMeasurement {

    private final String uuid;
    private final long mac;
    private final String ssid;
    private final List<Integer> informationElementBytes;
    private final int primaryChannel;
    private final String security;
    private final List<String> wlanBands;
    private final String originalApId;
    private final String originalRadioId;
    private String newRadioId;

    public GroupableAccessPointMeasurement(String uuid, long mac, String ssid, List<Integer> informationElementBytes,
                                           int primaryChannel, String security, List<String> wlanBands,
                                           String originalApId, String originalRadioId) {
        this.uuid = uuid;
        this.mac = mac;
        this.ssid = ssid;
        this.informationElementBytes = informationElementBytes;
        this.primaryChannel = primaryChannel;
        this.security = security;
        this.wlanBands = wlanBands;
        this.originalApId = originalApId;
        this.originalRadioId = originalRadioId;
        this.newRadioId = originalRadioId;
    }

    public String getUuid() {
        return uuid;
    }

    public long getMac() {
        return mac;
    }

    public int getPrimaryChannel() {
        return primaryChannel;
    }

    public String getOriginalApId() {
        return originalApId;
    }

    public String getOriginalRadioId() {
        return originalRadioId;
    }

    public String getNewRadioId() {
        return newRadioId;
    }

    public void setNewRadioId(String newRadioId) {
        this.newRadioId = newRadioId;
    }
}
