package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

/**
 * BLE form of SimulatedRadio, addressed by BLE device address and producing BleDeviceMeasurement.
 */
public interface SimulatedBleRadio extends BleRadio, SimulatedRadio<BdAddress, BleDeviceMeasurement> {
}
