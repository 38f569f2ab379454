/*
 * Placeholder adapter used where no real BLE adapter is known, shared through one static instance;
 * it reports no scan device information and returns the unknown adapter-information singleton.
 */
package com.sellenia.sitesurvey.model.ble;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Optional;

public class UnknownBleAdapter implements BleAdapter {

    private static final UnknownBleAdapter instance = new UnknownBleAdapter();

    public static UnknownBleAdapter getInstance() {
        return instance;
    }

    public BleAdapterInformation getBleAdapterInformation() {
        return UnknownBleAdapterInformation.getInstance();
    }


    @Override
    public Optional<ScanDeviceInformation> scanDeviceInformation() {
        return Optional.empty();
    }
}
