/*
 * Singleton Channel with number 0 and a null frequency that reports itself unknown and prints as
 * N/A.
 */
package com.sellenia.wifi;

import com.sellenia.survey.physics.NullFrequency;

public class InvalidChannel extends Channel {

  public static final Channel INSTANCE = new InvalidChannel();

  private InvalidChannel() {
    super(0, NullFrequency.INSTANCE);
  }

  public boolean isKnown() {
    return false;
  }

  @Override
  public String toString() {
    return "N/A";
  }
}
