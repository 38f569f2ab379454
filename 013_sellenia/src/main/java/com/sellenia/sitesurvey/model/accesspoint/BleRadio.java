package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.stream.Stream;

/**
 * A Bluetooth Low Energy radio (a beacon) of an access point.
 */
public interface BleRadio extends Radio {

    Stream<BdAddress> bssIdValues();

    Stream<BleDeviceMeasurement> accessPointMeasurements();

    boolean isSourceOf(BleDeviceMeasurement measurement);
}
