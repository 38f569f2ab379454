/*
 * Describes one simulated radio: the access point it belongs to, by UUID and index, whether it is
 * enabled, its RadioTechnology and Technology, and its Channel and transmit power. It also holds
 * antenna settings for type, direction, tilt, height and Mounting. It further keeps a list of
 * DefaultAntenna entries, a spatial stream count and two more Boolean flags. It extends Base,
 * every field starts null, and no setter checks ranges or ties between fields.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): SimulatedRadio.
 */
public class SimulatedRadio extends Base {
    private UUID accessPointId;
    /**
     * Stored beside accessPointId and set separately, so nothing keeps the two consistent.
     */
    private Integer accessPointIndex;
    private Boolean enabled;
    private RadioTechnology radioTechnology;
    private Technology technology;
    private Channel channel;
    private Double transmitPower;
    /**
     * The antenna type is held as a UUID only. Finding the record it names is left to the caller.
     */
    private UUID antennaTypeId;
    private Double antennaDirection;
    private Double antennaTilt;
    private Double antennaHeight;
    /**
     * Mounting.fromValue returns null for an unknown code, so a caller that fills this field
     * through it can end up with null.
     */
    private Mounting antennaMounting;
    /**
     * Stored and returned by reference, and null rather than empty until set.
     */
    private List<DefaultAntenna> defaultAntennas;
    /**
     * A boxed Integer, so it can be null, and zero or negative counts are not rejected.
     */
    private Integer spatialStreamCount;
    private Boolean shortGuardInterval;
    private Boolean greenfield;

    public UUID getAccessPointId() {
        return accessPointId;
    }

    public void setAccessPointId(UUID accessPointId) {
        this.accessPointId = accessPointId;
    }

    public Integer getAccessPointIndex() {
        return accessPointIndex;
    }

    public void setAccessPointIndex(Integer accessPointIndex) {
        this.accessPointIndex = accessPointIndex;
    }

    /**
     * Returns a Boolean, where null means never set. Using that null in a condition or unboxing it
     * throws NullPointerException.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }

    public void setRadioTechnology(RadioTechnology radioTechnology) {
        this.radioTechnology = radioTechnology;
    }

    public Technology getTechnology() {
        return technology;
    }

    public void setTechnology(Technology technology) {
        this.technology = technology;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Double getTransmitPower() {
        return transmitPower;
    }

    public void setTransmitPower(Double transmitPower) {
        this.transmitPower = transmitPower;
    }

    public UUID getAntennaTypeId() {
        return antennaTypeId;
    }

    public void setAntennaTypeId(UUID antennaTypeId) {
        this.antennaTypeId = antennaTypeId;
    }

    public Double getAntennaDirection() {
        return antennaDirection;
    }

    public void setAntennaDirection(Double antennaDirection) {
        this.antennaDirection = antennaDirection;
    }

    public Double getAntennaTilt() {
        return antennaTilt;
    }

    public void setAntennaTilt(Double antennaTilt) {
        this.antennaTilt = antennaTilt;
    }

    public Double getAntennaHeight() {
        return antennaHeight;
    }

    public void setAntennaHeight(Double antennaHeight) {
        this.antennaHeight = antennaHeight;
    }

    public Mounting getAntennaMounting() {
        return antennaMounting;
    }

    public void setAntennaMounting(Mounting antennaMounting) {
        this.antennaMounting = antennaMounting;
    }

    public List<DefaultAntenna> getDefaultAntennas() {
        return defaultAntennas;
    }

    public void setDefaultAntennas(List<DefaultAntenna> defaultAntennas) {
        this.defaultAntennas = defaultAntennas;
    }

    public Integer getSpatialStreamCount() {
        return spatialStreamCount;
    }

    public void setSpatialStreamCount(Integer spatialStreamCount) {
        this.spatialStreamCount = spatialStreamCount;
    }

    public Boolean isShortGuardInterval() {
        return shortGuardInterval;
    }

    public void setShortGuardInterval(Boolean shortGuardInterval) {
        this.shortGuardInterval = shortGuardInterval;
    }

    /**
     * Like isEnabled and isShortGuardInterval, returns a Boolean that may be null.
     */
    public Boolean isGreenfield() {
        return greenfield;
    }

    public void setGreenfield(Boolean greenfield) {
        this.greenfield = greenfield;
    }
}
