/*
 * Converts between an input device's readings and the reference scale by handing each direction to
 * that device's RssiNormalization.
 */
package com.sellenia.rssinormalization.conversion;

import com.sellenia.rssinormalization.RssiNormalization;

public class RssiConversionFunction implements ConversionFunction {

  /** Normalization of the input device to convert from */
  private RssiNormalization inputDeviceNormalization;

  public RssiConversionFunction(final RssiNormalization inputDeviceNormalization) {
    // Rejecting null here keeps convert, reverse and toString from failing later.
    if (inputDeviceNormalization == null) {
      throw new NullPointerException("inputDeviceNormalization cannot be null");
    }
    this.inputDeviceNormalization = inputDeviceNormalization;
  }

  @Override
  public Double convert(final double rssi) {
    // The cast truncates toward zero, so -70.9 is looked up as -70.
    return this.inputDeviceNormalization.getReferenceValue((int) rssi);
  }

  @Override
  public Double reverse(final double wrssi) {
    final Integer measured = this.inputDeviceNormalization.getMeasuredValue(wrssi);
    // A missing measured value stays null; otherwise the int is widened to a double.
    return measured == null ? null : measured.doubleValue();
  }

  @Override
  public String toString() {
    final String inputName = inputDeviceNormalization.getName();
    return "[input:" + inputName + "]";
  }

}
