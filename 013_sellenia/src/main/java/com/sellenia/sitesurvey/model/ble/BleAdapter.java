/*
 * Contract for a BLE adapter: it exposes its adapter information, optional scan device
 * information, and declares equality and hashing.
 */
package com.sellenia.sitesurvey.model.ble;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Optional;

public interface BleAdapter {

    Optional<ScanDeviceInformation> scanDeviceInformation();

    BleAdapterInformation getBleAdapterInformation();

    boolean equals(Object object);

    int hashCode();
}
