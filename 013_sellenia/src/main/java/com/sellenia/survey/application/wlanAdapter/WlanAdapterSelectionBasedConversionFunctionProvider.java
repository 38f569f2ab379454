/*
 * Wraps another conversion function provider and changes only the function lookups. Both
 * getFunction overloads ask the delegate first, then return the identity function instead whenever
 * the adapter selection reports raw as selected. The service version and device lookups pass
 * straight through to the delegate and do not depend on the selection.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.accesspoint.WlanAdapterSelection;

/**
 *  A wrapper for another ConversionFunctionProvider that returns IdentityConversionFunction when the user has selected the
 *  "Measured adapter" option.
 */
public class WlanAdapterSelectionBasedConversionFunctionProvider implements ConversionFunctionProvider {
    private final ConversionFunctionProvider delegate;
    private final WlanAdapterSelection wlanAdapterSelection;

    public WlanAdapterSelectionBasedConversionFunctionProvider(ConversionFunctionProvider delegate, WlanAdapterSelection wlanAdapterSelection) {
        this.delegate = delegate;
        this.wlanAdapterSelection = wlanAdapterSelection;
    }

    @Override
    public ConversionFunction getFunction(DeviceIdentification deviceId) {
        return selectFunction(this.delegate.getFunction(deviceId));
    }

    @Override
    public ConversionFunction getFunction(ScanningUnit scanningUnit) {
        return selectFunction(this.delegate.getFunction(scanningUnit));
    }

    /**
     * The selection is read on each call rather than cached, so switching between raw and another
     * adapter changes the returned function on the next lookup. The delegate is still queried even
     * when its result is discarded.
     */
    private ConversionFunction selectFunction(ConversionFunction function) {
        if (this.wlanAdapterSelection.isRawSelected()) {
            return IdentityConversionFunction.INSTANCE;
        } else {
            return function;
        }
    }

    @Override
    public String getConversionServiceVersion() {
        return this.delegate.getConversionServiceVersion();
    }

    @Override
    public Device getDevice(DeviceIdentification deviceId) {
        return delegate.getDevice(deviceId);
    }
}
