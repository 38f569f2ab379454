/*
 * Enumerates map kinds, each pairing a lower-case key, used for text form and parsing, with a
 * localized label looked up through Messages when the enum loads.
 */
package com.sellenia.survey.model.map;

import com.sellenia.locale.Messages;

public enum MapType {
    
    INDOOR("indoor", Messages.getString("MapType.indoor")),
    OUTDOOR("outdoor", Messages.getString("MapType.outdoor")),
    MINE("mine", Messages.getString("MapType.mine")),
    FSPL("fspl", Messages.getString("MapType.fspl")),
    CUSTOM("", Messages.getString("MapType.custom"));

    private final String description;
    private final String value;

    private MapType(String value, String description) {
        this.value = value;
        this.description = description;
    }
    
    @Override
    public String toString() {
        return this.value;
    }
    
    /**
     * Matches the key case-insensitively, so "Indoor" yields INDOOR and the empty string yields
     * CUSTOM; null or any other text throws IllegalArgumentException.
     */
    public static MapType parse(String name) {
        for (MapType each : values()) {
            if (each.value.equalsIgnoreCase(name)) {
                return each;
            }
        }
        throw new IllegalArgumentException("illegal enum value name");
    }

    public boolean isKnown() {
        return this != CUSTOM;
    }
    
    public String toDisplayString() {
        return description;
    }

}
