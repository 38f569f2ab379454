package com.sellenia.sitesurvey.model.normalization;

import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.wifi.ScanningUnit;

/**
 * The RSSI conversion function of a scanning device (by its normalization identification) and the
 * device it is known as.
 */
public interface ConversionFunctionProvider {

    ConversionFunction getFunction(DeviceIdentification normalizationIdentification);

    ConversionFunction getFunction(ScanningUnit scanningUnit);

    String getConversionServiceVersion();

    Device getDevice(DeviceIdentification normalizationIdentification);
}
