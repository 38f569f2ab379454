/*
 * Filters access point measurements against a fixed set gathered from a group's members, and hands
 * each check to a MemberOfSetSpecification. The only way to get an instance is
 * createSnapshotSpecification, which walks the group once when it is called. Hash and equality
 * follow the delegate.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.AbstractSpecification;
import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.commons.specification.Specification;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that is used to filter access point measurements so that only
 * measurements of those access points that are part of the given
 * {@link RadioGroup} are accepted.
 */
public class AccessPointMeasurementOfAccessPointGroupSpecification
        extends AbstractSpecification<AccessPointMeasurement> {

    private final Specification<AccessPointMeasurement> delegate;

    /**
     * Copies the measurements of every listed radio into a new list at call time, so measurements
     * added to the group or its radios later are not in that list. A group with no members gives
     * an empty list.
     */
    public static AccessPointMeasurementOfAccessPointGroupSpecification createSnapshotSpecification(
            RadioGroup group) {
        List<AccessPointMeasurement> measurements = new ArrayList<>();
        List<Radio> accessPoints = group.listMembers();
        for (Radio accessPoint : accessPoints) {
            measurements.addAll(accessPoint.listAccessPointMeasurements());
        }
        return new AccessPointMeasurementOfAccessPointGroupSpecification(
                new MemberOfSetSpecification<>(measurements));
    }

    private AccessPointMeasurementOfAccessPointGroupSpecification(
            Specification<AccessPointMeasurement> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean matches(AccessPointMeasurement measurement) {
        return delegate.matches(measurement);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The cast below relies on super.equals having returned true first.
        if (!super.equals(obj)) {
            return false;
        }
        AccessPointMeasurementOfAccessPointGroupSpecification that = (AccessPointMeasurementOfAccessPointGroupSpecification) obj;
        return that.delegate.equals(this.delegate);
    }
}
