/*
 * Wraps one list of AccessPointMeasurement entries; the field starts as an empty ArrayList, so the
 * getter returns a non-null list until setAccessPointMeasurements replaces it, possibly with null.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): AccessPointMeasurementContainer.
 */
public class AccessPointMeasurementContainer {
    private List<AccessPointMeasurement> accessPointMeasurements = new ArrayList<>();

    public List<AccessPointMeasurement> getAccessPointMeasurements() {
        return accessPointMeasurements;
    }

    public void setAccessPointMeasurements(List<AccessPointMeasurement> accessPointMeasurements) {
        this.accessPointMeasurements = accessPointMeasurements;
    }
}
