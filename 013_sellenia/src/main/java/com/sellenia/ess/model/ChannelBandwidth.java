package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): ChannelBandwidth.
 */
public enum ChannelBandwidth {
    _20("20"),
    _40("40"),
    _80("80"),
    _160("160");

    private final String value;

    ChannelBandwidth(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with the given code, or null for a code this model does not know. */
    public static ChannelBandwidth fromValue(String value) {
        for (ChannelBandwidth each : values()) {
            if (each.value.equals(value)) {
                return each;
            }
        }
        return null;
    }
}
