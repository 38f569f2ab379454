/*
 * Turns scattered samples into two dense lookup tables, one per axis, built once in the
 * constructor by BinMaster; evaluate reads the x-ordered table and inverse reads the y-ordered
 * one.
 */
package com.sellenia.rssinormalization.function;

import java.util.List;

public class Function<S extends Number, T extends Number> {

  private final List<Sample<S, T>> domainSamples;

  private List<Sample<S, T>> rangeSamples;

  /** Note that the sample list must contain at least one element. */
  public Function(final List<Sample<S, T>> samples, NumberField<S> xNumberField,
      NumberField<T> yNumberField) {
    SampleInterpolator<S, T> sampleInterpolator = new SampleInterpolator<>(xNumberField,
        yNumberField);
    BinMaster<S, T> binMaster = new BinMaster<>(samples, xNumberField, yNumberField);
    domainSamples = binMaster.createCompletedSamplesAlongDomainAxis(sampleInterpolator);
    rangeSamples = binMaster.createCompletedSamplesAlongRangeAxis(sampleInterpolator);
  }

  public T evaluate(final S x) {
    int index = domainIndexOf(x);
    if (index >= 0 && index < domainSamples.size()) {
      return domainSamples.get(index).getY();
    } else {
      return null;
    }
  }

  public S inverse(final T y) {
    int index = rangeIndexOf(y);
    if (index >= 0 && index < rangeSamples.size()) {
      return rangeSamples.get(index).getX();
    } else {
      return null;
    }
  }

  /**
   * Tables step by one from their first, smallest entry, so the index is the rounded offset: with
   * bins -90 to -30, x = -85 gives index 5; out-of-range offsets make the callers return null.
   */
  private int domainIndexOf(final S x) {
    S smallestX = domainSamples.get(0).getX();
    return (int) Math.round(x.doubleValue() - smallestX.doubleValue());
  }

  private int rangeIndexOf(T y) {
    T smallestY = rangeSamples.get(0).getY();
    return (int) Math.round(y.doubleValue() - smallestY.doubleValue());
  }
}
