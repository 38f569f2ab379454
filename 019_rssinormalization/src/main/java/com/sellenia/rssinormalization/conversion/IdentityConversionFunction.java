/*
 * Conversion that returns its argument unchanged in both directions; the private constructor
 * leaves INSTANCE as the only object, shared by all callers.
 */
package com.sellenia.rssinormalization.conversion;

public class IdentityConversionFunction implements ConversionFunction {

  public static final IdentityConversionFunction INSTANCE = new IdentityConversionFunction();

  private IdentityConversionFunction() {} // use the INSTANCE

  @Override
  public Double convert(final double rssi) {
    return rssi;
  }

  @Override
  public Double reverse(final double rssi) {
    return rssi;
  }

  @Override
  public String toString() {
    return "Identity Conversion";
  }



}
