/*
 * Contract for a filter over access point measurements: a Specification that matches them, an HTML
 * description, and registration for listeners that are told when its state updates.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

public interface MeasurementSelection {


    public Specification<AccessPointMeasurement> getSpecification();

    public String getHTMLDescription();

    public void addUpdateListener(UpdateListener updateListener);

    public void removeUpdateListener(UpdateListener updateListener);

}
