package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Technology.
 */
public enum Technology {
    A("A"),
    B("B"),
    G("G"),
    N("N"),
    AC("AC"),
    AX("AX");

    private final String value;

    Technology(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with the given code, or null for a code this model does not know. */
    public static Technology fromValue(String value) {
        for (Technology each : values()) {
            if (each.value.equals(value)) {
                return each;
            }
        }
        return null;
    }
}
