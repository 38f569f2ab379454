/*
 * Supplies RSSI conversion functions and device data from a ConversionService, falling back to the
 * identity conversion whenever the service finds no function. The ScanningUnit overload goes
 * through the identification overload, so both share that fallback. The version and the device are
 * both read from the service's normalization data.
 */
package com.sellenia.sitesurvey.model.normalization;

import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.wifi.ScanningUnit;

/**
 * Looks the conversion function up in the conversion service; a device the service does not know
 * gets the identity conversion.
 */
public class BaseConversionFunctionProvider implements ConversionFunctionProvider {

    private final ConversionService conversionService;

    public BaseConversionFunctionProvider(ConversionService conversionService) {
        this.conversionService = conversionService;
    }

    @Override
    public ConversionFunction getFunction(DeviceIdentification normalizationIdentification) {
        ConversionFunction function = conversionService.findFunction(normalizationIdentification);
        // A null from findFunction becomes the identity instance, so this method does not pass
        // that null on to callers.
        return function != null ? function : IdentityConversionFunction.INSTANCE;
    }

    @Override
    public ConversionFunction getFunction(ScanningUnit scanningUnit) {
        return getFunction(scanningUnit.getNormalizationIdentification());
    }

    @Override
    public String getConversionServiceVersion() {
        // The major and minor parts are joined by a dot, e.g. 3 and 12 give "3.12". The
        // normalization data is fetched once for each part.
        return conversionService.getRssiNormalizationData().getVersionMajor() + "."
                + conversionService.getRssiNormalizationData().getVersionMinor();
    }

    @Override
    public Device getDevice(DeviceIdentification normalizationIdentification) {
        // Passed straight through to the normalization data, with no fallback of its own.
        return conversionService.getRssiNormalizationData().getDevice(normalizationIdentification);
    }
}
