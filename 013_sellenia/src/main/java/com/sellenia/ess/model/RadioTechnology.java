package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): RadioTechnology.
 */
public enum RadioTechnology {
    IEEE802_11("IEEE802_11"),
    BLUETOOTH("BLUETOOTH");

    private final String value;

    RadioTechnology(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with the given code, or null for a code this model does not know. */
    public static RadioTechnology fromValue(String value) {
        for (RadioTechnology each : values()) {
            if (each.value.equals(value)) {
                return each;
            }
        }
        return null;
    }
}
