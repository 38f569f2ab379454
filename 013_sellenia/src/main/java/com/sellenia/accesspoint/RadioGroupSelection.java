/*
 * Selection that limits measurements to those of one radio group and uses a name and description
 * supplied by the caller. Both specifications come from the group specification's snapshot
 * factories, called anew each time. Listeners are registered directly on the radio group, so they
 * hear the group's changes and can then request fresh specifications.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementOfAccessPointGroupSpecification;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

public class RadioGroupSelection implements MeasurementSelection {
    private final RadioGroup radioGroup;
    private final String name;
    private final String description;

    public RadioGroupSelection(RadioGroup radioGroup, String name, String description) {
        this.radioGroup = radioGroup;
        this.name = name;
        this.description = description;
    }

    public Specification<AccessPointMeasurement> getAccessPointSpecification() {
        // Not cached: every call goes back to the factory with the group.
        return AccessPointMeasurementOfAccessPointGroupSpecification.createSnapshotSpecification(radioGroup);
    }

    // TODO make type safe
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        // The raw cast lets the factory's result be returned as a BLE specification; the compiler
        // does not check its element type.
        return (Specification) AccessPointMeasurementOfAccessPointGroupSpecification.createBleSnapshotSpecification(radioGroup);
    }

    public void addUpdateListener(UpdateListener listener) {
        // Listeners live on the radio group itself, so removal must pass the same listener
        // instance that was added.
        radioGroup.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        radioGroup.removeUpdateListener(listener);
    }

    /**
     * Returns the name of this measurement selection.
     */
    @Override
    public String toString() {
        // The supplied name doubles as the displayed text of the selection.
        return name;
    }

    /**
     * Returns the description of this measurement selection.
     */
    @Override
    public String getDescription() {
        return description;
    }
}
