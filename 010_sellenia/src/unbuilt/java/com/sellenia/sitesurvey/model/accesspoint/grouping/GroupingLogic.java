/*
 * Contract for a grouping strategy: it names itself, says whether a measurement can be grouped at
 * all, and builds a specification that picks the groups it matches.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

public interface GroupingLogic {
    public String getName();
    public String getDisplayName();
    
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement);
    
    public Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(AccessPointMeasurement newMeasurement); 
}
