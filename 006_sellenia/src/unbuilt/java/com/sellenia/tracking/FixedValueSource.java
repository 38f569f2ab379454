/*
 * Accepts every sample index and always reports the score given at construction.
 */
package com.sellenia.tracking;

public class FixedValueSource implements AnalysisOptions {
  /**
   * The NaN initializer is always overwritten by the constructor.
   */
  private double value = Double.NaN;

  public FixedValueSource(double value) {
    this.value = value;    
  }

  @Override
  public boolean isAccepted(int sampleIndex) {
    return true;
  }

  @Override
  public double getScore() {
    return value;
  }
}
