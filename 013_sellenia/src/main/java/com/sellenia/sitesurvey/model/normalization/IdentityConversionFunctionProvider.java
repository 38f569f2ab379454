/*
 * Implements the provider without any conversion service. Both lookups return the shared identity
 * function whatever they are given. There is neither a service version nor a device to report.
 */
package com.sellenia.sitesurvey.model.normalization;

import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.wifi.ScanningUnit;

/**
 * Converts nothing: every device keeps its raw RSSI (simulated and planned data).
 */
public class IdentityConversionFunctionProvider implements ConversionFunctionProvider {

    @Override
    public ConversionFunction getFunction(DeviceIdentification normalizationIdentification) {
        return IdentityConversionFunction.INSTANCE;
    }

    @Override
    public ConversionFunction getFunction(ScanningUnit scanningUnit) {
        return IdentityConversionFunction.INSTANCE;
    }

    @Override
    public String getConversionServiceVersion() {
        return "";
    }

    @Override
    public Device getDevice(DeviceIdentification normalizationIdentification) {
        // No device data exists here, so callers of this provider get null for every
        // identification.
        return null;
    }
}
