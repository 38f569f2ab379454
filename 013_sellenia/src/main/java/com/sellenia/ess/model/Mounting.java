package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Mounting.
 */
public enum Mounting {
    CEILING("CEILING"),
    WALL("WALL"),
    FLOOR("FLOOR");

    private final String value;

    Mounting(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with the given code, or null for a code this model does not know. */
    public static Mounting fromValue(String value) {
        for (Mounting each : values()) {
            if (each.value.equals(value)) {
                return each;
            }
        }
        return null;
    }
}
