package com.sellenia.sitesurvey.model.spectrum;

/**
 * How the sweeps of a spectrum session are stored in a project: not at all, one compact binary entry, or packed
 * into compressed image chunks. The identifier is what project.xml writes.
 */
public enum SpectrumStorageType {
    NONE("none"),
    COMPACT("compact"),
    COMPRESSED("compressed");

    private final String identifier;

    SpectrumStorageType(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The type with the identifier, ignoring case; COMPACT for an unknown one. */
    public static SpectrumStorageType getByIdentifier(String identifier) {
        for (SpectrumStorageType each : values()) {
            if (each.identifier.equalsIgnoreCase(identifier)) {
                return each;
            }
        }
        return COMPACT;
    }
}
