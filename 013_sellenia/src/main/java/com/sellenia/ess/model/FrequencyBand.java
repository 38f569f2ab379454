package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): FrequencyBand.
 */
public enum FrequencyBand {
    TWO("TWO"),
    FIVE("FIVE");

    private final String value;

    FrequencyBand(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with the given code, or null for a code this model does not know. */
    public static FrequencyBand fromValue(String value) {
        for (FrequencyBand each : values()) {
            if (each.value.equals(value)) {
                return each;
            }
        }
        return null;
    }
}
