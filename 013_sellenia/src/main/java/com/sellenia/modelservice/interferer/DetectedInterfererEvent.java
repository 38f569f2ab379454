/*
 * Records one detection of an interfering device: its event id, band, power, the frequency
 * interval it occupied, when the device was first identified, when this event happened and a
 * device type string. All of these are set once by the constructor.
 */
package com.sellenia.modelservice.interferer;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

/**
 * One detection of an interfering (non-Wi-Fi) device during a survey route; times in milliseconds.
 */
public class DetectedInterfererEvent {

    /**
     * This id is read through getEventID, not getId.
     */
    private final long id;
    private final FrequencyBand band;
    private final Power power;
    private final FrequencyInterval frequencyInterval;
    /**
     * Both times are millisecond longs. Neither is checked against the other, so their order
     * depends entirely on whoever builds the event.
     */
    private final long firstIdentifiedTime;
    private final long time;
    private final String deviceType;

    /**
     * No equals or hashCode is overridden here, so a set of these events, such as the one in
     * GenericInterferer, compares them by identity.
     */
    public DetectedInterfererEvent(long id, FrequencyBand band, Power power, FrequencyInterval frequencyInterval, long firstIdentifiedTime, long time, String deviceType) {
        this.id = id;
        this.band = band;
        this.power = power;
        this.frequencyInterval = frequencyInterval;
        this.firstIdentifiedTime = firstIdentifiedTime;
        this.time = time;
        this.deviceType = deviceType;
    }

    public long getEventID() {
        return id;
    }

    public FrequencyBand getBand() {
        return band;
    }

    public Power getPower() {
        return power;
    }

    public FrequencyInterval getFrequencyInterval() {
        return frequencyInterval;
    }

    public long getFirstIdentifiedTime() {
        return firstIdentifiedTime;
    }

    public long getTime() {
        return time;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
