/*
 * Gson-serialisable rule that links a layer to a wall type string by either a match string or a
 * pattern string. The two factories each set exactly one of match and pattern and leave the other
 * null. The getters wrap both as Optional, so callers can tell which kind of rule they hold. A
 * mapping read from JSON gets whichever keys the JSON holds, so it may carry both, either or
 * neither.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;

public class LayerMapping {

    /**
     * JSON key names are fixed by these annotations; the wall type is stored under the key "type",
     * not "wallType".
     */
    @SerializedName("match")
    private final String match;

    @SerializedName("pattern")
    private final String pattern;

    @SerializedName("type")
    private final String wallType;

    public static LayerMapping exactMatch(String match, String wallType) {
        return new LayerMapping(match, null, wallType);
    }

    public static LayerMapping patternMatch(String pattern, String wallType) {
        return new LayerMapping(null, pattern, wallType);
    }

    /**
     * Private, so code can only build rules through exactMatch or patternMatch.
     */
    private LayerMapping(String match, String pattern, String wallType) {
        this.match = match;
        this.pattern = pattern;
        this.wallType = wallType;
    }

    /**
     * Empty for a rule built by patternMatch; getPattern is empty for one built by exactMatch.
     */
    public Optional<String> getMatch() {
        return Optional.ofNullable(match);
    }

    public Optional<String> getPattern() {
        return Optional.ofNullable(pattern);
    }

    public String getWallType() {
        return wallType;
    }

    /**
     * match, pattern and wallType all take part in hashCode and equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field adds 0, so a rule with no match hashes the same as one whose match string
        // hashes to 0.
        result = prime * result + ((match == null) ? 0 : match.hashCode());
        result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
        result = prime * result + ((wallType == null) ? 0 : wallType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class check: an instance of any other class, a subclass included, is never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        LayerMapping other = (LayerMapping) obj;
        // Null-safe comparison: two nulls count as equal, so two pattern rules with the same
        // pattern and wall type are equal despite both lacking a match.
        if (match == null) {
            if (other.match != null) {
                return false;
            }
        } else if (!match.equals(other.match)) {
            return false;
        }
        if (pattern == null) {
            if (other.pattern != null) {
                return false;
            }
        } else if (!pattern.equals(other.pattern)) {
            return false;
        }
        if (wallType == null) {
            if (other.wallType != null) {
                return false;
            }
        } else if (!wallType.equals(other.wallType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LayerPattern [match=" + match + ", pattern=" + pattern + ", wallType=" + wallType + "]";
    }

}
