/*
 * Holds a schema version as a fixed list of five integers parsed from a dot-separated string, with
 * missing parts padded as zero, so versions of different lengths compare and test equal by value.
 * The named comparison methods all defer to compareTo, and toString prints only as many numbers as
 * the source string held.
 */
package com.sellenia.sitesurvey.project.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EssSchemaVersion implements Comparable<EssSchemaVersion> {

    public static final EssSchemaVersion V1_0_0 = new EssSchemaVersion("1.0.0");
    public static final EssSchemaVersion V1_0_1 = new EssSchemaVersion("1.0.1");
    public static final EssSchemaVersion CURRENT = new EssSchemaVersion("1.4.0");

    private static final int MAX_NUMBERS = 5;
    /**
     * Number of parts in the source string, read only by toString, so "1.4" prints as "1.4" yet
     * equals "1.4.0".
     */
    private final int givenNumberCount;
    private final List<Integer> versionNumbers;

    /**
     * Create a version from a dot-separated version string. Missing numbers count as zero.
     * 
     * @param sVersion the string to use
     */
    public EssSchemaVersion(String sVersion) {
        String[] sVersions = sVersion.split("\\.");
        givenNumberCount = sVersions.length;
        List<Integer> versionNumbers = new ArrayList<>(MAX_NUMBERS);
        for (int i = 0; i < MAX_NUMBERS; i++) {
            Integer number = 0;
            if (sVersions.length > i) {
                // Trimming lets spaces around a part through, so "1. 4" parses as 1 and 4; a part
                // that is not an integer throws NumberFormatException.
                number = Integer.valueOf(sVersions[i].trim());
            }
            versionNumbers.add(number);
        }
        this.versionNumbers = Collections.unmodifiableList(versionNumbers);
    }

    public boolean isNewerThan(EssSchemaVersion other) {
        return (compareTo(other) > 0);
    }

    public boolean isNewerThanOrEqualTo(EssSchemaVersion other) {
        return (compareTo(other) >= 0);
    }

    public boolean isOlderThan(EssSchemaVersion other) {
        return (compareTo(other) < 0);
    }

    public boolean isOlderThanOrEqualTo(EssSchemaVersion other) {
        return (compareTo(other) <= 0);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the numbers take part, matching equals, so "1.4" and "1.4.0" share a hash.
        result = prime * result + ((versionNumbers == null) ? 0 : versionNumbers.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EssSchemaVersion other = (EssSchemaVersion) obj;
        if (versionNumbers == null) {
            if (other.versionNumbers != null)
                return false;
        } else if (!versionNumbers.equals(other.versionNumbers))
            return false;
        return true;
    }

    @Override
    public int compareTo(EssSchemaVersion other) {
        // The first differing number decides. For 1.4.0 against 1.0.1 the scan stops at the second
        // number and returns 4 - 0 = 4, so CURRENT is newer than V1_0_1.
        for (int i = 0; i < MAX_NUMBERS; i++) {
            int selfNumber = versionNumbers.get(i);
            int otherNumber = other.versionNumbers.get(i);
            if (selfNumber != otherNumber) {
                return selfNumber - otherNumber;
            }
        }
        return 0;
    }

    /**
     * Create a new string for the version number from the given parts.
     * 
     * @return the version with as many numbers as were given
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < givenNumberCount; i++) {
            if (i != 0) {
                sb.append(".");
            }
            sb.append(versionNumbers.get(i).toString());
        }
        return sb.toString();
    }

}
