/*
 * Selection that accepts every access point and BLE measurement. It has no changing state, so
 * listener registration does nothing, and its name and description are looked up from the
 * localized messages by key on each call.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

public class AllowAllMeasurementSelection implements MeasurementSelection {

	@Override
	public Specification<AccessPointMeasurement> getAccessPointSpecification() {
		// alwaysMatch accepts every measurement, so negating this selection gives one whose
		// specifications reject every measurement.
		return FixedBooleanSpecification.alwaysMatch();
	}

	@Override
	public void removeUpdateListener(UpdateListener listener) {
		// No update source
	}

	@Override
	public void addUpdateListener(UpdateListener listener) {
		// No update source
	}

	/**
	 * Returns the name of this measurement selection.
	 */
	@Override
	public String toString() {
		// toString serves as the displayed name of the selection.
		return Messages.getString(
				"AllowAllMeasurementSelection.title");
	}

	/**
	 * Returns the description of this measurement selection.
	 */
	@Override
	public String getDescription() {
		return Messages.getString(
				"AllowAllMeasurementSelection.HtmlDescription");
	}

	@Override
	public Specification<BleDeviceMeasurement> getBleSpecification() {
		return FixedBooleanSpecification.alwaysMatch();
	}
    
}
