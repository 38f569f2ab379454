/*
 * Chooses the RSSI conversion function for a scanning unit. When the WLAN adapter selection is set
 * to raw, the identity function is returned without consulting the base class. Otherwise the
 * lookup is left to BaseConversionFunctionProvider, and an identity result is logged at debug
 * level as a missing conversion. The constructors chain, so the no-argument one creates a
 * ConversionService and a fresh WlanAdapterSelection.
 */
package com.sellenia.sitesurvey.model.normalization;

import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.wifi.ScanningUnit;

import org.apache.log4j.Logger;

public class DefaultConversionFunctionProvider extends BaseConversionFunctionProvider {
    private static final Logger LOGGER = Logger
            .getLogger(DefaultConversionFunctionProvider.class);
    private static final String DISABLE_CONVERSION_WARNING_PROPERTY = "disableConversionWarning";

    private ConversionService conversionService;
    /**
     * Read once per instance from the JVM system property disableConversionWarning; only the value
     * "true", in any letter case, suppresses the debug message.
     */
    private boolean disableWarningForMissingConversion = Boolean.getBoolean(
            DISABLE_CONVERSION_WARNING_PROPERTY);
    private final WlanAdapterSelection wlanAdapterSelection;

    public DefaultConversionFunctionProvider() {
        this(createDefaultConversionService());
    }

    public DefaultConversionFunctionProvider(ConversionService globalConversionService) {
        this(globalConversionService, createDummyAdapterSelection());
    }

    public DefaultConversionFunctionProvider(ConversionService globalConversionService,
            WlanAdapterSelection wlanAdapterSelection) {
        super(globalConversionService);
        this.conversionService = globalConversionService;
        this.wlanAdapterSelection = wlanAdapterSelection;
    }

    @Override
    public ConversionFunction getFunction(ScanningUnit scanningUnit) {
        if (wlanAdapterSelection.isRawSelected()) {
            // Raw selection skips the base lookup entirely, so no debug message is logged in this
            // case.
            return IdentityConversionFunction.INSTANCE;
        }
        ConversionFunction result = super.getFunction(scanningUnit);

        if (result.equals(IdentityConversionFunction.INSTANCE)) {
            if (!disableWarningForMissingConversion) {
                LOGGER.debug("Conversion for " + scanningUnit
                        + " not found, so let's not convert anything");
            }
        }

        return result;
    }

    private static ConversionService createDefaultConversionService() {
        try {
            return ConversionService.create();
        } catch (RssiNormalizationException e) {
            // A failed creation is rethrown unchecked, so the no-argument constructor fails
            // instead of building a provider without a service.
            throw new RuntimeException(e);
        }
    }

    private static WlanAdapterSelection createDummyAdapterSelection() {
        return new WlanAdapterSelection();
    }

    /**
     * Joins the major and minor version numbers of the service's normalization data with a dot.
     */
    public String getConversionServiceVersion() {
        return conversionService.getRssiNormalizationData().getVersionMajor() + "."
                + conversionService.getRssiNormalizationData().getVersionMinor();
    }
}
