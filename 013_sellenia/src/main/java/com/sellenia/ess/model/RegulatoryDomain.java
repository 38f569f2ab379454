package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): RegulatoryDomain.
 */
public enum RegulatoryDomain {
    DZ("DZ"),
    CN("CN"),
    AU("AU"),
    CA("CA"),
    GB("GB"),
    FR("FR"),
    IL("IL"),
    JP("JP"),
    MX("MX"),
    BR("BR"),
    US("US"),
    OTHER("");

    private final String value;

    RegulatoryDomain(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The constant with the given code, or null for a code this model does not know. */
    public static RegulatoryDomain fromValue(String value) {
        for (RegulatoryDomain each : values()) {
            if (each.value.equals(value)) {
                return each;
            }
        }
        return null;
    }
}
