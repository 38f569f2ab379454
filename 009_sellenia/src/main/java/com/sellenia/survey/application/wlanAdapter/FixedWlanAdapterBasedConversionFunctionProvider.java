/*
 * Wraps another conversion function provider and, when the fixed adapter info reports raw, hands
 * out the identity function instead of the delegate's conversion function. Otherwise the
 * delegate's function passes through unchanged. Version and device lookups always go straight to
 * the delegate. The adapter info is set once at construction, but isRaw is asked again on every
 * getFunction call.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.ScanningUnit;

public class FixedWlanAdapterBasedConversionFunctionProvider
    implements ConversionFunctionProvider {

  private final ConversionFunctionProvider delegate;
  private final WlanAdapterInfo wlanAdapter;

  public FixedWlanAdapterBasedConversionFunctionProvider(
      ConversionFunctionProvider delegate, WlanAdapterInfo wlanAdapter) {
    this.delegate = delegate;
    this.wlanAdapter = wlanAdapter;
  }

  @Override
  public ConversionFunction getFunction(
      DeviceIdentification normalizationIdentification) {
    // The delegate is consulted before the raw check, so its lookup runs even when its result is
    // then replaced by the identity function.
    return selectFunction(delegate.getFunction(normalizationIdentification));
  }

  @Override
  public ConversionFunction getFunction(ScanningUnit unit) {
    return selectFunction(delegate.getFunction(unit));
  }

  /**
   * Raw adapters get unconverted values: the identity function leaves each RSSI as measured.
   */
  private ConversionFunction selectFunction(ConversionFunction function) {
    if (wlanAdapter.isRaw()) {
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
