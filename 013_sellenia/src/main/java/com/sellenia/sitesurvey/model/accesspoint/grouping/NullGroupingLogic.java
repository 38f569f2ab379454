/*
 * Disables grouping: no measurement is groupable and the match specification rejects every group,
 * so each measurement stays in its own group.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

/**
 * Grouping logic that can be used if no grouping is desired.
 */
public class NullGroupingLogic extends AbstractGroupingLogic {

    public NullGroupingLogic() {
        super("none", Messages.getString("NullGroupingLogic.DisplayName"));
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return false;
    }

    @Override
    public Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(AccessPointMeasurement newMeasurement) {
        // The raw cast is needed because the specification is built without a type argument; it
        // matches nothing.
        return (Specification) new FixedBooleanSpecification(false);
    }

}
