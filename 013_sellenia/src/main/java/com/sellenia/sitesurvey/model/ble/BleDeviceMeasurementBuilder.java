/*
 * Builds unfrozen BLE device measurements from an address and, optionally, advertising data bytes.
 * The elements are always parsed from those bytes.
 */
package com.sellenia.sitesurvey.model.ble;

import com.sellenia.ble.address.BdAddress;

import java.util.Collections;

public class BleDeviceMeasurementBuilder {

    private final BdAddress mac;
    /**
     * Defaults to an empty array, so a build without bytes passes the constructor's null check.
     */
    private byte[] bleAdTypeElementBytes = new byte[0];

    public BleDeviceMeasurementBuilder(BdAddress mac) {
        this.mac = mac;
    }

    /** A measurement with no advertising data. */
    public static BleDeviceMeasurement create(BdAddress mac) {
        return new BleDeviceMeasurementBuilder(mac).build();
    }

    public BleDeviceMeasurementBuilder setBleAdTypeElementBytes(byte[] bleAdTypeElementBytes) {
        this.bleAdTypeElementBytes = bleAdTypeElementBytes;
        return this;
    }

    public BleDeviceMeasurement build() {
        // A null freeze time makes the result unfrozen. The empty element set makes the
        // constructor parse the bytes, which it copies first.
        return new BleDeviceMeasurement(mac, null, bleAdTypeElementBytes, Collections.emptySet());
    }
}
