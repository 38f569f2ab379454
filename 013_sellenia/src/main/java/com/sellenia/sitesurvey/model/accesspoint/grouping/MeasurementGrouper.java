package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

/**
 * Suggests the measurement group (radio) a new access point measurement belongs to.
 */
public interface MeasurementGrouper {

    /**
     * @return the group, or null when there is no suggestion
     */
    IAccessPointMeasurementGroup suggestGroup(AccessPointMeasurement newMeasurement);
}
