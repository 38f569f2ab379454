package com.sellenia.rssinormalization.conversion;

public class IdentityConversionFunction implements ConversionFunction {

  public static final IdentityConversionFunction INSTANCE = new IdentityConversionFunction();

  private IdentityConversionFunction() {} // use the INSTANCE

  @Override
  public Double convert(final int rssi) {
    return (double) rssi;
  }

  @Override
  public Integer reverse(final double rssi) {
    return (int) rssi;
  }

  @Override
  public String toString() {
    return "Identity Conversion";
  }



}
