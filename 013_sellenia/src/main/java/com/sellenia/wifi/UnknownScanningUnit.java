/*
 * Acts as the single ScanningUnit for measurements without a known adapter. getInstance returns
 * the same shared object each time. Its driver and identification fields are empty strings, its
 * MAC address is zero, and it has no bands, no scan device information and a calibration of 0 for
 * both bands. isKnown is false, and only the formatted device name comes from localized messages.
 */
package com.sellenia.wifi;

import com.sellenia.locale.Messages;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

/**
 * The scanning unit of measurements whose adapter is not known (old project files, scans without
 * an adapter): one instance, empty identity, no bands.
 */
public final class UnknownScanningUnit implements ScanningUnit {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final UnknownScanningUnit INSTANCE = new UnknownScanningUnit();

    /**
     * The driver and normalization identification are built once from empty strings, and each call
     * returns the same objects.
     */
    private final Driver driver = new Driver("", "", "", "");
    private final DeviceIdentification identification = new DeviceIdentification("", "", "");

    private UnknownScanningUnit() {
    }

    public static ScanningUnit getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isKnown() {
        return false;
    }

    @Override
    public Driver getDriver() {
        return driver;
    }

    @Override
    public String getDeviceName() {
        return "";
    }

    @Override
    public String getFormattedDeviceName() {
        return Messages.getString("UnknownScanningUnit.deviceName");
    }

    @Override
    public MACAddress getMacAddress() {
        // Unlike the driver and identification, a new zero-valued address object is built on every
        // call.
        return new MACAddress(0L);
    }

    @Override
    public Set<WlanBand> getWlanBands() {
        return Collections.emptySet();
    }

    @Override
    public DeviceIdentification getNormalizationIdentification() {
        return identification;
    }

    @Override
    public ScanningUnitClass getScanningUnitClass() {
        return ScanningUnitClass.UNKNOWN;
    }

    @Override
    public Optional<ScanDeviceInformation> getScanDeviceInformation() {
        return Optional.empty();
    }

    @Override
    public int getCalibrationValue2gig() {
        return 0;
    }

    @Override
    public int getCalibrationValue5gig() {
        return 0;
    }

    @Override
    public String toString() {
        return "UnknownScanningUnit";
    }
}
