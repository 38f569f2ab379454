/*
 * Selects the measurements that belong to a RadioGroup. The group is turned into a specification
 * on each request. Listener registration goes straight to the group, so the group's own updates
 * reach subscribers. The name is the display text returned by toString.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementOfAccessPointGroupSpecification;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;

public class RadioGroupMeasurementSelection implements MeasurementSelection {

    private final RadioGroup group;
    private final String name;
    private final String htmlDescription;


    public RadioGroupMeasurementSelection(RadioGroup selectedAccessPointsGroup, String name, String htmlDescription) {
        this.group = selectedAccessPointsGroup;
        this.name = name;
        this.htmlDescription = htmlDescription;
    }

    public RadioGroupMeasurementSelection(RadioGroup selectedAccessPointsGroup, String name) {
        // Uses an empty HTML description.
        this(selectedAccessPointsGroup, name, "");
    }    

    @SuppressWarnings("unchecked")
    @Override
    public Specification<AccessPointMeasurement> getSpecification() {
        // A new specification is created from the group on every call. The raw cast adapts the
        // factory's return type, which is why the unchecked warning is suppressed.
        return (Specification) AccessPointMeasurementOfAccessPointGroupSpecification.createSnapshotSpecification(group);
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        // There is no UpdateSupport of its own, because listeners live on the group. Removal must
        // pass the same instance that was added.
        group.addUpdateListener(updateListener);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        group.removeUpdateListener(updateListener);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getHTMLDescription() {
        return htmlDescription;
    }
}
