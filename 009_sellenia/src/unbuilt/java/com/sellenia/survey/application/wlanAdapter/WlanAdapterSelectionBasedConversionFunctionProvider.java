/*
 * Wraps another conversion function provider and, while the current adapter selection is raw,
 * hands out the identity function instead of the delegate's function. The selection is checked on
 * every getFunction call, so the result depends on the selection at the time of the call. A
 * function already handed out is not replaced when the selection changes later. Version and device
 * lookups always go straight to the delegate.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.wifi.ScanningUnit;

public class WlanAdapterSelectionBasedConversionFunctionProvider
    implements ConversionFunctionProvider {

  private final ConversionFunctionProvider delegate;
  private final WlanAdapterSelection wlanAdapterSelection;

  public WlanAdapterSelectionBasedConversionFunctionProvider(
      ConversionFunctionProvider delegate, WlanAdapterSelection wlanAdapterSelection) {
    this.delegate = delegate;
    this.wlanAdapterSelection = wlanAdapterSelection;
  }

  @Override
  public ConversionFunction getFunction(
      DeviceIdentification normalizationIdentification) {
    // The delegate is consulted before the raw check, so its lookup runs even when its result is
    // then discarded.
    return selectFunction(delegate.getFunction(normalizationIdentification));
  }

  @Override
  public ConversionFunction getFunction(ScanningUnit unit) {
    return selectFunction(delegate.getFunction(unit));
  }

  private ConversionFunction selectFunction(ConversionFunction function) {
    // Raw means measured values are shown unconverted, which the identity function gives.
    if (wlanAdapterSelection.isRaw()) {
      return IdentityConversionFunction.INSTANCE;
    } else {
      return function;
    }
  }

  @Override
  public String getConversionServiceVersion() {
    return delegate.getConversionServiceVersion();
  }

  @Override
  public Device getDevice(DeviceIdentification normalizationIdentification) {
    return delegate.getDevice(normalizationIdentification);
  }
}
