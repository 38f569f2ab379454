/*
 * Exposes a group of access points as a named measurement selection. Listeners are registered on
 * the group itself, so a change to its membership notifies them. Each call to getSpecification
 * gathers the current members' measurements into a fresh MemberOfSetSpecification, and the name
 * and HTML description are returned exactly as given to the constructor.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.selection.MeasurementSelection;

import java.util.ArrayList;
import java.util.List;

public class AccessPointGroupMeasurementSelection implements
        MeasurementSelection {

    private final String name;
    private final String htmlDescription;
    private final AccessPointsGroup myAccessPointsGroup;
    
    public AccessPointGroupMeasurementSelection(AccessPointsGroup myAccessPointsGroup, String name, String htmlDescription) {
        this.myAccessPointsGroup = myAccessPointsGroup;
        this.name = name;
        this.htmlDescription = htmlDescription;
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        this.myAccessPointsGroup.addUpdateListener(updateListener);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        this.myAccessPointsGroup.removeUpdateListener(updateListener);
    }

    /**
     * The list is built when this method runs, so a specification already handed out does not
     * follow later membership changes; callers fetch a new one after an update.
     */
    @Override
    public Specification<AccessPointMeasurement> getSpecification() {
        return new MemberOfSetSpecification<>(measurementSnapshot());
    }

    /**
     * Concatenates the measurements of every group member into a new list, one member after
     * another.
     */
    private List<AccessPointMeasurement> measurementSnapshot() {
        List<AccessPointMeasurement> result = new ArrayList<>();
        for (CompositeAccessPoint each : myAccessPointsGroup.listMembers()) {
            result.addAll(each.listAccessPointMeasurements());
        }
        return result;
    }
    
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public String getHTMLDescription() {
        return this.htmlDescription;
    }
}
