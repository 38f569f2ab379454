/*
 * Five event types, each with a fixed label; POISON_EVENT is the stop marker the analytics logger
 * checks for.
 */
package com.sellenia.sitesurvey.cloud.event;

public enum EventType {

    OPEN("Open"),
    NEW("New"),
    RESUME("Resume"),
    UPDATE("Id_Updated"),
    POISON_EVENT("Poison Event");

    private final String type;

    private EventType(String type) {
        this.type = type;
    }

    public String getTypeAsString() {
        return this.type;
    }


}
