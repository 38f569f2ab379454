/*
 * Disables grouping: no measurement is groupable and no group ever matches.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

public class NullGroupingLogic extends AbstractGroupingLogic {

    public NullGroupingLogic() {
        super("none", Messages.getString("NullGroupingLogic.DisplayName"));
    }
    
    
    
    /**
     * With DefaultMeasurementGrouper this makes suggestGroup return null before any repository
     * search.
     */
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return false;
    }

    
    
    /**
     * Returns an always-false specification so callers that skip the groupable check still match
     * nothing.
     */
    public Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(AccessPointMeasurement newMeasurement) {
        return new FixedBooleanSpecification<IAccessPointMeasurementGroup>(false);        
    }
}
