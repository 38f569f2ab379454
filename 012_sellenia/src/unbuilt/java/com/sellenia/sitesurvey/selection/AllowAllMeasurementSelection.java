/*
 * Matches every measurement through an always-true specification, with its title and description
 * taken from Messages.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

public class AllowAllMeasurementSelection implements MeasurementSelection {

    @Override
    public Specification<AccessPointMeasurement> getSpecification() {
        return FixedBooleanSpecification.alwaysMatch();
    }

    /**
     * Listener calls do nothing, because the specification never changes and so there is never
     * anything to notify.
     */
    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
    }

    @Override
    public String toString() {
        return Messages.getString("AllowAllMeasurementSelection.title");
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("AllowAllMeasurementSelection.HtmlDescription");
    }
}
