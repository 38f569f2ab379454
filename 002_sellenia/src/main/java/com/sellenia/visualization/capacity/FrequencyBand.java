/*
 * Maps the labels "2.4", "5" and "unknown" to band constants and back; fromString looks a label
 * up, and describe adds the GHz unit for display.
 */
package com.sellenia.visualization.capacity;

public enum FrequencyBand {
    TWO("2.4"),
    FIVE("5"),
    UNKNOWN("unknown"),
    ;


    private final String name;

    FrequencyBand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public static FrequencyBand fromString(String string){
        for (FrequencyBand each : FrequencyBand.values()) {
            // The match is exact and case-sensitive, so "5.0" or null matches nothing and the loop
            // falls through to the exception.
            if(each.getName().equals(string)) return each;
        }
        throw new IllegalArgumentException(String.format("Cannot parse %s into FrequencyBand", string));


    }

    public String describe(){
        return this.name + " GHz";
    }
}
