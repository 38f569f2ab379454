/*
 * Matches only the measurements that belong to access points for which isMyAccessPoint holds in
 * the given repository. Each specification getter scans the repository again, flattens those
 * access points' measurements into a new set and wraps it in a MemberOfSetSpecification. The set
 * is collected once per call, so a returned specification reflects the repository at the moment it
 * was requested. Name and description are fixed at construction and returned by toString and
 * getDescription.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.Collection;
import java.util.stream.Collectors;

public class AccessPointMeasurementSelection implements MeasurementSelection {

    private final String name;
    private final String description;

    private final AccessPointRepository accessPointRepository;

    public AccessPointMeasurementSelection(AccessPointRepository accessPointRepository,
                                           String name, String description) {
        this.accessPointRepository = accessPointRepository;
        this.name = name;
        this.description = description;
    }

    /**
     * Registering a listener does nothing because this selection fires no updates, so callers must
     * request the specification again to see repository changes.
     */
    @Override
    public void addUpdateListener(UpdateListener listener) {
    }

    @Override
    public Specification<AccessPointMeasurement> getAccessPointSpecification() {
        Collection<AccessPointMeasurement> myMeasurements = collectAccessPointMeasurements();
        return new MemberOfSetSpecification(myMeasurements);
    }

    private Collection<AccessPointMeasurement> collectAccessPointMeasurements() {
        // Collecting into a set removes duplicate measurements gathered from several access
        // points.
        return accessPointRepository.accessPoints()
                .filter(AccessPoint::isMyAccessPoint)
                .flatMap(AccessPoint::accessPointMeasurements)
                .collect(Collectors.toSet());
    }

    private Collection<BleDeviceMeasurement> collectBleDeviceMeasurements() {
        // Same pass as the access point measurements above, but it flattens each access point's
        // BLE device measurements instead.
        return accessPointRepository.accessPoints()
                .filter(AccessPoint::isMyAccessPoint)
                .flatMap(AccessPoint::bleDeviceMeasurements)
                .collect(Collectors.toSet());
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        Collection<BleDeviceMeasurement> myMeasurements = collectBleDeviceMeasurements();
        return new MemberOfSetSpecification<>(myMeasurements);
    }
}
