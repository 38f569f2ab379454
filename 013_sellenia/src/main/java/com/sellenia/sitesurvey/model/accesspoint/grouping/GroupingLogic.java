/*
 * Contract for a grouping strategy. getName identifies it (the factory matches names
 * case-insensitively), isMeasurementGroupable filters measurements, and
 * createGroupMatchSpecification builds the repository query. The grouper calls the filter before
 * building the specification.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

import java.util.Optional;

public interface GroupingLogic {

    public String getName();

    public String getDisplayName();

    public Optional<String> getDisplayNote();

    boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement);

    Specification<IAccessPointMeasurementGroup> createGroupMatchSpecification(
            AccessPointMeasurement newMeasurement);
}
