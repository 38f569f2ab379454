/*
 * Builds a sample between two others by applying one fraction to both coordinates through their
 * NumberFields.
 */
package com.sellenia.rssinormalization.function;

public class SampleInterpolator<S, T> {

  private final NumberField<S> numberFieldX;

  private final NumberField<T> numberFieldY;

  public SampleInterpolator(final NumberField<S> numberFieldX, final NumberField<T> numberFieldY) {
    this.numberFieldX = numberFieldX;
    this.numberFieldY = numberFieldY;
  }

  public static SampleInterpolator<Integer, Integer> integerSampleInterpolator() {
    return new SampleInterpolator<>(NumberField.integerNumberField(),
        NumberField.integerNumberField());
  }

  public Sample<S, T> interpolate(final Sample<S, T> left, final Sample<S, T> right,
      final double interval) {
    // An identity check, not equals: BinMaster passes the same object as both ends when a step
    // lands on a sample, and the interval computed from equal endpoints is then ignored.
    if (left == right) {
      return left;
    }
    S leftX = left.getX();
    T leftY = left.getY();
    S rightX = right.getX();
    T rightY = right.getY();
    S interpolatedX = numberFieldX.interpolate(leftX, rightX, interval);
    T interpolatedY = numberFieldY.interpolate(leftY, rightY, interval);
    return new Sample<S, T>(interpolatedX, interpolatedY);
  }
}
