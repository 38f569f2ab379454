package com.sellenia.sitesurvey.model.ble.survey.scanning;

import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericMeasurement;

/**
 * One sighting of a BLE device by the BLE adapter.
 */
public interface BleMeasurement extends GenericMeasurement<BdAddress, BleDeviceMeasurement, BleStationMeasurement> {
}
