/*
 * Serves as both a target-object id and a measurement-device id, with equality, hashing and
 * printing all taken from the wrapped name.
 */
package com.sellenia.positioning.util;

import com.sellenia.positioning.target.MeasurementDeviceID;
import com.sellenia.positioning.target.TargetObjectID;

/**
 * An id given by its name; equal names are the same id.
 */
public class StringID implements TargetObjectID, MeasurementDeviceID {

    private final String name;

    /**
     * A null name makes equals and hashCode throw NullPointerException.
     */
    public StringID(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // An id of any other class is unequal even if its text matches.
        return obj instanceof StringID && name.equals(((StringID) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
