package com.sellenia.wifi.normalization;

import com.sellenia.wifi.channel.NextGenerationRadioChannel;

/**
 * A common interface to different RSSI normalization function sets.
 * <br/><br/>
 * These functions are used to calculate both normalized and reverse normalized power
 * values.
 */
public interface RssiConversionFunctionSet {
  /**
   * Power normalization function for RSSI (dBm) values.
   */
  @FunctionalInterface
  interface RssiNormalizationFunction {
    /**
     * Maps a dBm RSSI on the given channel to its normalized power.
     */
    double normalizeRssi(NextGenerationRadioChannel ch, double power);
  }

  /**
   * Inverse of the power normalization function that is used to convert normalized power
   * values back to RSSI (dBm).
   */
  @FunctionalInterface
  interface RssiReverseNormalizationFunction {
    /**
     * Should undo normalizeRssi for the same channel, so reversing a normalized value returns the
     * original dBm.
     */
    double reverseNormalizeRssi(NextGenerationRadioChannel ch, double power);
  }

  /**
   * Both functions come from one set so that normalizing and reversing stay paired.
   */
  RssiConversionFunctionSet.RssiNormalizationFunction getNormalizationFunction();

  RssiConversionFunctionSet.RssiReverseNormalizationFunction getReverseNormalizationFunction();
}
