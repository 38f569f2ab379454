/*
 * Pairs one access point measurement with a flag saying whether it is on the incoming side of a
 * merge conflict; both values are fixed at construction.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

public class AccessPointSelectionConflict {
    
    private final AccessPointMeasurement accessPointMeasurement;
    private final boolean incoming;
    
    /**
     * Both values are kept as given; no null check is done on the measurement.
     */
    public AccessPointSelectionConflict(AccessPointMeasurement accessPointMeasurement, boolean incoming) {
        this.accessPointMeasurement = accessPointMeasurement;
        this.incoming = incoming;
    }
    
    public AccessPointMeasurement getAccessPointMeasurement() {
        return accessPointMeasurement;
    }
    
    public boolean isIncoming() {
        return incoming;
    }
}
