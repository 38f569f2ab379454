package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecification;
import com.sellenia.commons.specification.GreaterThanOrEqualSpecification;

/**
 * How many Bluetooth beacons must be heard (a count limit, as for access points).
 */
public class BluetoothCoverageSpecification extends AccessPointCountSpecification {

    public static BluetoothCoverageSpecification atLeast(int numberOfBeacons) {
        return new BluetoothCoverageSpecification(new GreaterThanOrEqualSpecification<Integer>(numberOfBeacons));
    }

    public BluetoothCoverageSpecification(ComparableSpecification<Integer> spec) {
        super(spec);
    }
}
