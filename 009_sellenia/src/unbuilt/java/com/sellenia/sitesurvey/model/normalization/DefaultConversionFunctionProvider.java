/*
 * Chooses the RSSI conversion function for a scanning unit. When the adapter selection has
 * conversion disabled, it returns the identity function at once. Otherwise it takes the base
 * class's function and, if that is the identity function, logs a debug note unless the
 * disableConversionWarning system property is true. The constructors chain down to the
 * two-argument one, filling in a ConversionService.create() service and a new WlanAdapterSelection
 * where none is given.
 */
package com.sellenia.sitesurvey.model.normalization;

import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.wifi.ScanningUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConversionFunctionProvider extends BaseConversionFunctionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultConversionFunctionProvider.class);

    private static final String DISABLE_CONVERSION_WARNING_PROPERTY = "disableConversionWarning";

    private ConversionService conversionService;
    /**
     * Boolean.getBoolean reads the system property once per instance, so the flag is true only
     * when the property equals "true" (ignoring case) at construction time.
     */
    private boolean disableWarningForMissingConversion = Boolean.getBoolean(DISABLE_CONVERSION_WARNING_PROPERTY);
    private final WlanAdapterSelection wlanAdapterSelection;

    public DefaultConversionFunctionProvider() {
        this(createDefaultConversionService());
    }

    public DefaultConversionFunctionProvider(ConversionService conversionService) {
        this(conversionService, createDummyAdapterSelection());
    }

    public DefaultConversionFunctionProvider(ConversionService conversionService,
                                             WlanAdapterSelection wlanAdapterSelection) {
        this.conversionService = conversionService;
        this.wlanAdapterSelection = wlanAdapterSelection;
    }

    @Override
    public ConversionFunction getFunction(ScanningUnit scanningUnit) {
        if (wlanAdapterSelection.isConversionDisabled()) {
            return IdentityConversionFunction.INSTANCE;
        }
        final ConversionFunction conversionFunction = super.getFunction(scanningUnit);
        if (conversionFunction.equals(IdentityConversionFunction.INSTANCE)) {
            if (!disableWarningForMissingConversion) {
                LOGGER.debug("Conversion for " + scanningUnit + " not found, so let's not convert anything");
            }
        }
        return conversionFunction;
    }

    private static ConversionService createDefaultConversionService() {
        try {
            return ConversionService.create();
        } catch (RssiNormalizationException e) {
            // Wraps the checked exception so the no-argument constructor can chain through this()
            // without declaring it.
            throw new RuntimeException(e);
        }
    }

    private static WlanAdapterSelection createDummyAdapterSelection() {
        return new WlanAdapterSelection();
    }

    public String getConversionServiceVersion() {
        // Joins the major and minor version with a dot, so 3 and 7 give "3.7".
        return conversionService.getRssiNormalizationData().getVersionMajor() + "." + conversionService.getRssiNormalizationData().getVersionMinor();
    }
}
