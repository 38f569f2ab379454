/*
 * Mutable holder for one measured access point's address, network name, channel, security mode,
 * technologies, raw information-element bytes and freeze time, with a nested enum that maps
 * security codes to constants.
 */
package com.sellenia.ess.model;

import java.time.OffsetDateTime;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): AccessPointMeasurement.
 */
public class AccessPointMeasurement extends Base {
    private String mac;
    private String ssid;
    private Channel channel;
    private SecurityEnum security;
    /**
     * The setter stores the caller's list itself, so later changes to that list show up through
     * the getter.
     */
    private List<Technology> technologies;
    /**
     * Like the list, this array is shared by reference in both directions, so callers that change
     * the bytes change this object's data.
     */
    private byte[] informationElements;
    private OffsetDateTime freezeTime;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public SecurityEnum getSecurity() {
        return security;
    }

    public void setSecurity(SecurityEnum security) {
        this.security = security;
    }

    public List<Technology> getTechnologies() {
        return technologies;
    }

    public void setTechnologies(List<Technology> technologies) {
        this.technologies = technologies;
    }

    public byte[] getInformationElements() {
        return informationElements;
    }

    public void setInformationElements(byte[] informationElements) {
        this.informationElements = informationElements;
    }

    public OffsetDateTime getFreezeTime() {
        return freezeTime;
    }

    public void setFreezeTime(OffsetDateTime freezeTime) {
        this.freezeTime = freezeTime;
    }

    public static enum SecurityEnum {
        NONE("NONE"),
        WEP("WEP"),
        WPA("WPA"),
        WPA2("WPA2"),
        WPA3("WPA3");

        /**
         * Each code equals its constant's name, for example WPA2 carries "WPA2".
         */
        private final String value;

        SecurityEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static SecurityEnum fromValue(String value) {
            // The match is exact and case-sensitive, so "wpa2" gives null, and a null argument
            // also gives null because equals(null) is false.
            for (SecurityEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
