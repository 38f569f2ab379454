/*
 * Describes a device profile as a set of nullable properties: a key and name, an editable flag, a
 * technology code, a maximum ChannelBandwidth, MIMO chain and spatial stream counts, and two
 * Double offsets. Setters store values unchecked and getters return them as stored, so every field
 * reads null until it is set. The nested enum maps string codes to technology constants and back
 * through getValue and fromValue.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): DeviceProfile.
 */
public class DeviceProfile extends Base {
    private String key;
    private String name;
    /**
     * Boxed Boolean, so isEditable can return null, and unboxing it in a condition such as if
     * (p.isEditable()) throws NullPointerException when the field is unset.
     */
    private Boolean editable;
    private DeviceProfileTechnologyEnum deviceProfileTechnology;
    private ChannelBandwidth maxSupportedBandwidth;
    /**
     * The counts are boxed Integers with no range check, so zero, negatives or null are all stored
     * as given.
     */
    private Integer mimoTxChains;
    private Integer mimoRxChains;
    private Integer spatialStreams;
    private Double offset24;
    private Double offset5;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean isEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public DeviceProfileTechnologyEnum getDeviceProfileTechnology() {
        return deviceProfileTechnology;
    }

    public void setDeviceProfileTechnology(DeviceProfileTechnologyEnum deviceProfileTechnology) {
        this.deviceProfileTechnology = deviceProfileTechnology;
    }

    public ChannelBandwidth getMaxSupportedBandwidth() {
        return maxSupportedBandwidth;
    }

    public void setMaxSupportedBandwidth(ChannelBandwidth maxSupportedBandwidth) {
        this.maxSupportedBandwidth = maxSupportedBandwidth;
    }

    public Integer getMimoTxChains() {
        return mimoTxChains;
    }

    public void setMimoTxChains(Integer mimoTxChains) {
        this.mimoTxChains = mimoTxChains;
    }

    public Integer getMimoRxChains() {
        return mimoRxChains;
    }

    public void setMimoRxChains(Integer mimoRxChains) {
        this.mimoRxChains = mimoRxChains;
    }

    public Integer getSpatialStreams() {
        return spatialStreams;
    }

    public void setSpatialStreams(Integer spatialStreams) {
        this.spatialStreams = spatialStreams;
    }

    public Double getOffset24() {
        return offset24;
    }

    public void setOffset24(Double offset24) {
        this.offset24 = offset24;
    }

    public Double getOffset5() {
        return offset5;
    }

    public void setOffset5(Double offset5) {
        this.offset5 = offset5;
    }

    /**
     * Each constant's code equals its name, so getValue() matches name(), and fromValue(x) matches
     * valueOf(x) except that an unknown code gives null instead of an IllegalArgumentException.
     */
    public static enum DeviceProfileTechnologyEnum {
        A("A"),
        B("B"),
        G("G"),
        N_24("N_24"),
        N_BOTH("N_BOTH"),
        AC("AC"),
        AX("AX");

        private final String value;

        DeviceProfileTechnologyEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static DeviceProfileTechnologyEnum fromValue(String value) {
            for (DeviceProfileTechnologyEnum each : values()) {
                // The match is case-sensitive and calls equals on the constant's code, so
                // fromValue(null) ends in null rather than throwing; "N_24" returns N_24 while
                // "n_24" returns null.
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
