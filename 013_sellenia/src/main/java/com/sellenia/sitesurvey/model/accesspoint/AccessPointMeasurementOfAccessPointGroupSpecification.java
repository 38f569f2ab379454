/*
 * Matches a measurement against the contents of a RadioGroup as they were when the specification
 * was created. Each factory copies the group's access point or BLE measurements into a list, and
 * matching then tests membership in that list by equals. Equality and hashing go through the
 * wrapped delegate.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.AbstractSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.List;
import java.util.stream.Collectors;

public class AccessPointMeasurementOfAccessPointGroupSpecification<APM_TYPE> extends AbstractSpecification<APM_TYPE> {

	private final Specification<APM_TYPE> delegate;

	public static AccessPointMeasurementOfAccessPointGroupSpecification<AccessPointMeasurement> createSnapshotSpecification(RadioGroup group) {
		// Taken as a snapshot, so measurements added to or removed from the group later do not
		// change what matches.
		List<AccessPointMeasurement> measurements = group.accessPointMeasurements().collect(Collectors.toList());
		return new AccessPointMeasurementOfAccessPointGroupSpecification<>(accessPointMeasurement -> measurements.contains(accessPointMeasurement));
	}

	public static AccessPointMeasurementOfAccessPointGroupSpecification<BleDeviceMeasurement> createBleSnapshotSpecification(RadioGroup group) {
		List<BleDeviceMeasurement> measurements = group.bleDeviceMeasurements().collect(Collectors.toList());
		// Same snapshot approach as above, for the group's BLE device measurements.
		return new AccessPointMeasurementOfAccessPointGroupSpecification<>(accessPointMeasurement -> measurements.contains(accessPointMeasurement));
	}

	private AccessPointMeasurementOfAccessPointGroupSpecification(Specification<APM_TYPE> delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean matches(APM_TYPE measurement) {
		return delegate.matches(measurement);
	}

	@Override
	public int hashCode() {
		// The delegates are lambdas, which use identity for equals and hashCode. Two
		// specifications built from the same group are therefore not equal.
		return delegate.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) return false;
		// Reached only when super.equals accepted obj, and that check stands before the cast.
		AccessPointMeasurementOfAccessPointGroupSpecification<?> that = (AccessPointMeasurementOfAccessPointGroupSpecification<?>) obj;
		return that.delegate.equals(delegate);
	}
}
