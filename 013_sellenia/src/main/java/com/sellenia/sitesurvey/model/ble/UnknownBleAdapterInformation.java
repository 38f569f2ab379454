/*
 * Null-object adapter information held as one shared instance behind a private constructor. Every
 * descriptive field is an empty string, no scan device information is reported and isKnown is
 * false. Only the display name has content, and it is taken from the localized message bundle.
 */
package com.sellenia.sitesurvey.model.ble;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Optional;

public class UnknownBleAdapterInformation implements BleAdapterInformation {

    private static final BleAdapterInformation INSTANCE = new UnknownBleAdapterInformation();

    private UnknownBleAdapterInformation() {
    }

    public static final BleAdapterInformation getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean isKnown() {
        return false;
    }

    @Override
    public String getModelName() {
        return "";
    }

    @Override
    public String getVendorName() {
        return "";
    }

    @Override
    public String getFirmware() {
        return "";
    }

    @Override
    public String getSerial() {
        return "";
    }

    @Override
    public Optional<ScanDeviceInformation> getScanDeviceInformation() {
        return Optional.empty();
    }

    @Override
    public String getFormattedDeviceName() {
        // Looked up through Messages on each call, so the name follows the message bundle rather
        // than being fixed when the instance is created.
        return Messages.getString("UnknownScanningUnit.deviceName");
    }

}
