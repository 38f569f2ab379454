/*
 * Lists the frequency bands, each tied to one string that is used both for parsing and for
 * display.
 */
package com.sellenia.sitesurvey.model.antenna;

public enum FrequencyBand {

    TWO("2.4"),
    FIVE("5"),
    UNKNOWN("unknown");

    private final String name;

    FrequencyBand(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Matching is exact and case-sensitive: "5" gives FIVE and "unknown" gives UNKNOWN, while
     * "5.0" or null throws.
     */
    public static FrequencyBand fromString(String string) {
        for (FrequencyBand each : values()) {
            if (each.getName().equals(string)) {
                return each;
            }
        }
        throw new IllegalArgumentException(String.format("Cannot parse %s into FrequencyBand", string));
    }

    public String describe() {
        // For example, TWO gives "2.4 GHz".
        return this.name + " GHz";
    }
}
