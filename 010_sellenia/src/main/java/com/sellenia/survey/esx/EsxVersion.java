package com.sellenia.survey.esx;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps a version string. Ordering is the position of the string in KNOWN_VERSIONS.
 */
public class EsxVersion {

    /**
     * New versions must go at the end of KNOWN_VERSIONS, since comparisons use list index.
     */
    public static final String LATEST_ESX_VERSION = "2.0";

    /** Ordered from oldest to newest. Versions before 2.0 hold project.xml; 2.0 holds the JSON components. */
    private static final List<String> KNOWN_VERSIONS = Arrays.asList("0.1", "1.0", "1.1", "1.2", "1.3", "1.4", "1.5",
            "1.6", "1.7", "1.8", "1.9", "1.10", "1.11", "1.12", "1.13", LATEST_ESX_VERSION);

    private final String version;

    public static final EsxVersion LATEST = new EsxVersion(LATEST_ESX_VERSION);

    public static final EsxVersion VER_1_1 = new EsxVersion("1.1");

    public static final EsxVersion VER_1_10 = new EsxVersion("1.10");

    public static final EsxVersion VER_2_0 = new EsxVersion("2.0");

    /** The version a project's version entry names, or null for one this program does not know. */
    public static EsxVersion fromString(String version) {
        if (version == null) {
            return null;
        }
        EsxVersion result = new EsxVersion(version.trim());
        return result.isKnown() ? result : null;
    }

    public EsxVersion(String version) {
        this.version = version;
    }

    /**
     * True for other versions at or before this one; for example, "1.2" supports "1.0" but not
     * "1.4". An unknown version supports everything, and a known one never supports an unknown
     * one.
     */
    public boolean doesSupport(EsxVersion other) {
        int ourIndex = getIndex();

        if (ourIndex == -1) {
            // This is future version, let's try to support what we can
            return true;
        }

        // At this point, ourIndex is non-negative.

        int otherIndex = KNOWN_VERSIONS.indexOf(other.getVersionString());

        if (otherIndex == -1) {
            // The other version isn't known by this library.
            return false;
        }

        // At this point, both versions are known.

        if (otherIndex <= ourIndex) {
            // We can support the other version if it is same or earlier than this model version.
            return true;
        }

        // The other version is later than this one.
        return false;
    }

    public String getVersionString() {
        return version;
    }

    private int getIndex() {
        return KNOWN_VERSIONS.indexOf(getVersionString());
    }

    public boolean isKnown() {
        return getIndex() != -1;
    }

    /**
     * Unknown versions rank above all known ones, so "1.1" is less than or equal to "2.0". Two
     * unknown versions cannot be ordered and throw.
     */
    public boolean lessThanOrEqualTo(EsxVersion other) {
        if (isKnown() == false && other.isKnown() == true) {
            // Future (i.e. unknown) versions are assumed to be "greater than" that which is known.
            return false;
        }

        if (other.isKnown() == false && isKnown() == true) {
            return true;
        }

        if (isKnown() == false && other.isKnown() == false) {
            throw new IllegalArgumentException("Don't know the ordering of two future versions.");
        }

        return getIndex() <= other.getIndex();
    }

    public boolean isGreaterThanOrEqualTo(EsxVersion other) {
        return other.lessThanOrEqualTo(this);
    }

    @Override
    public String toString() {
        return version;
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        final EsxVersion that = (EsxVersion) obj;
        // Exact string match, so "1.0" and "1.00" are different versions and only the first is
        // known.
        return that.version.equals(this.version);
    }
}
