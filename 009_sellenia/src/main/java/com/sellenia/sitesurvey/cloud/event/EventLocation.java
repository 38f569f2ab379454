/*
 * Fixed set of three event locations, each carrying a capitalized label returned by
 * getLocationAsString.
 */
package com.sellenia.sitesurvey.cloud.event;

public enum EventLocation {

    LOCAL("Local"),
    CLOUD("Cloud"),
    SIDEKICK("Sidekick");

    private final String location;

    private EventLocation(String location) {
        this.location = location;
    }

    public String getLocationAsString() {
        return this.location;
    }
}
