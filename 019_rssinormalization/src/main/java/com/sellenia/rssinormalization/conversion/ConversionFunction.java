package com.sellenia.rssinormalization.conversion;

/**
 * Allows conversion between values of two different RSSI normalizations what are used
 * by two different input devices.
 * 
 */
public interface ConversionFunction {

  /**
   * Get the reference equivalent for Rssi, in case of identity conversion doesn't change the given
   * value
   * 
   * @param rssi The value to convert, in the input device's normalization
   * @return The value in the reference normalization
   */
  public Double convert(double rssi);

  /**
   * Get the Rssi equivalent for a reference value, in case of identity conversion doesn't change
   * the given value
   * 
   * @param wrssi The value to convert, in the reference normalization
   * @return The value in the input device's normalization
   */
  public Double reverse(double wrssi);
}
