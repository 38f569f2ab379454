package com.sellenia.rssinormalization.conversion;

import com.sellenia.rssinormalization.RssiNormalization;

public class RssiConversionFunction implements ConversionFunction {

  /** Normalization of the input device to convert from */
  private RssiNormalization inputDeviceNormalization;

  /**
   * Rejecting null here lets convert, reverse and toString use the normalization without further
   * checks.
   */
  public RssiConversionFunction(final RssiNormalization inputDeviceNormalization) {
    if (inputDeviceNormalization == null) {
      throw new NullPointerException("inputDeviceNormalization cannot be null");
    }
    this.inputDeviceNormalization = inputDeviceNormalization;
  }

  @Override
  public Double convert(final int rssi) {
    return this.inputDeviceNormalization.getReferenceValue(rssi);
  }

  @Override
  public Integer reverse(final double wrssi) {
    return this.inputDeviceNormalization.getMeasuredValue(wrssi);
  }

  @Override
  public String toString() {
    // A normalization named "A" gives the text "[input:A]".
    final String inputName = inputDeviceNormalization.getName();
    return "[input:" + inputName + "]";
  }

}
