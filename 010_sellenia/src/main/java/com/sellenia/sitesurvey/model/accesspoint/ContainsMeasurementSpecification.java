/*
 * Matches a measurement group whenever the group's own contains check accepts the one measurement
 * given at construction.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;

public class ContainsMeasurementSpecification implements Specification<IAccessPointMeasurementGroup> {

    private final AccessPointMeasurement measurement;

    public ContainsMeasurementSpecification(AccessPointMeasurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public boolean matches(IAccessPointMeasurementGroup t) {
        return t.contains(measurement);
    }

}
