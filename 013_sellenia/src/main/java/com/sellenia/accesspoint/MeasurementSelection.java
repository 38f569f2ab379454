/*
 * Contract for a filter over access point and BLE measurements. It carries a description and
 * listener registration, so users can ask again for the specifications after the selection reports
 * a change. Implementations in this package combine by wrapping one another, as with negation or
 * band switching.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

public interface MeasurementSelection {

    Specification<AccessPointMeasurement> getAccessPointSpecification();
    Specification<BleDeviceMeasurement> getBleSpecification();

	String getDescription();
	
    void addUpdateListener( UpdateListener listener );
    void removeUpdateListener( UpdateListener listener );
}
