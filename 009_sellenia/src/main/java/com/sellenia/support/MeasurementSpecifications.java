/*
 * Supplies filter specifications for Wi-Fi access point measurements and BLE device measurements,
 * and takes requests to include or exclude single access point measurements.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

public interface MeasurementSpecifications {
    Specification<AccessPointMeasurement> getAccessPointSpecification();

    Specification<BleDeviceMeasurement> getBleSpecification();

    void includeMeasurement(AccessPointMeasurement measurement);

    void excludeMeasurement(AccessPointMeasurement measurement);
}
