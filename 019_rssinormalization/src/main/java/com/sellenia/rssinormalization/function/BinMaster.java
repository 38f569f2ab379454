/*
 * Answers extreme and nearest-neighbour queries over a list of (x, y) samples, where x is called
 * the bin and y the value, and fills the gaps between them by interpolation. Every query creates
 * one of the inner accumulators, and accumulate feeds it each sample in list order in a single
 * linear pass while it keeps the best sample seen so far. The comparators of the two NumberFields
 * decide all ordering, and their next step sets the spacing of the completed lists. The two create
 * methods pair the nearest lower and higher samples around each step and pass them to a
 * SampleInterpolator.
 */
package com.sellenia.rssinormalization.function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Finds out various information about a space of samples itself or with respect to a specific bin.
 */
public class BinMaster<T extends Number, U extends Number> {

  /**
   * Kept by reference, not copied, so later changes to the caller's list show up in later queries.
   */
  private final List<Sample<T, U>> sampleList;

  private final NumberField<T> domainNumberField;

  private final NumberField<U> rangeNumberField;

  public static BinMaster<Integer, Integer> integerToIntegerBinMaster(
      final List<Sample<Integer, Integer>> samples) {
    return new BinMaster<>(samples, NumberField.integerNumberField(),
        NumberField.integerNumberField());
  }

  /**
   * Note that the sample list must contain at least one element.
   */
  public BinMaster(final List<Sample<T, U>> sampleList, NumberField<T> domainNumberField,
      NumberField<U> rangeNumberField) {
    // An empty list is rejected so the min and max queries always find a sample; the null checks
    // below matter only for the pivot queries, which may skip every sample.
    if (sampleList.size() == 0) {
      throw new IllegalArgumentException();
    }
    this.sampleList = sampleList;
    this.domainNumberField = domainNumberField;
    this.rangeNumberField = rangeNumberField;
  }

  public T getMinimumBin() {
    BinMaster<T, U>.MinimumBinAccumulator accumulator = new MinimumBinAccumulator();
    Sample<T, U> acc = accumulate(accumulator);
    return acc == null ? null : acc.getX();
  }

  public T getMaximumBin() {
    BinMaster<T, U>.MaximumBinAccumulator accumulator = new MaximumBinAccumulator();
    Sample<T, U> acc = accumulate(accumulator);
    return acc == null ? null : acc.getX();
  }

  public U getMinimumValue() {
    BinMaster<T, U>.MinimumValueAccumulator accumulator = new MinimumValueAccumulator();
    Sample<T, U> acc = accumulate(accumulator);
    return acc == null ? null : acc.getY();
  }

  public U getMaximumValue() {
    BinMaster<T, U>.MaximumValueAccumulator accumulator = new MaximumValueAccumulator();
    Sample<T, U> acc = accumulate(accumulator);
    return acc == null ? null : acc.getY();
  }

  /**
   * Returns the sample with the largest bin not above x, or null if all bins exceed x; a sample
   * whose bin equals x is itself the answer.
   */
  public Sample<T, U> findSmallerSampleForBin(final T x) {
    BinMaster<T, U>.MaximumSmallerBinAccumulator accumulator = new MaximumSmallerBinAccumulator(x);
    return accumulate(accumulator);
  }

  public Sample<T, U> findSmallerSampleForValue(final U y) {
    BinMaster<T, U>.MaximumSmallerValueAccumulator accumulator =
        new MaximumSmallerValueAccumulator(y);
    return accumulate(accumulator);
  }

  /**
   * Mirror of findSmallerSampleForBin: smallest bin not below x, or null if every bin is below x.
   */
  public Sample<T, U> findBiggerSampleForBin(final T x) {
    BinMaster<T, U>.MinimumBiggerBinAccumulator accumulator = new MinimumBiggerBinAccumulator(x);
    return accumulate(accumulator);
  }

  public Sample<T, U> findBiggerSampleForValue(final U y) {
    BinMaster<T, U>.MinimumBiggerValueAccumulator accumulator = new MinimumBiggerValueAccumulator(
        y);
    return accumulate(accumulator);
  }

  /**
   * Visits every sample in list order; strict comparisons in the accumulators mean that among
   * equal keys the first one visited wins.
   */
  private Sample<T, U> accumulate(final BinMaster<T, U>.SampleAccumulator accumulator) {
    Iterator<Sample<T, U>> samples = sampleList.iterator();
    while (samples.hasNext()) {
      accumulator.visit(samples.next());
    }
    return accumulator.get();
  }

  /**
   * Create a list of samples lying along the domain axis, one for each bin from the minimum to the
   * maximum bin.
   */
  public List<Sample<T, U>> createCompletedSamplesAlongDomainAxis(
      final SampleInterpolator<T, U> sampleInterpolator) {
    ArrayList<Sample<T, U>> samples = new ArrayList<>();
    // Both ends are bins of real samples, so for every bin in between the smaller and bigger
    // searches find a sample. For samples (0,10) and (4,30), bin 1 gets left (0,10), right (4,30),
    // interval 0.25 and, with integer fields, the interpolated sample (1,15).
    T bin = getMinimumBin();
    T max = getMaximumBin();
    while (getDomainComparator().compare(bin, max) <= 0) {
      // When bin matches a sample, both searches return that same object, so the interpolator
      // returns it unchanged and the interval computed from two equal bins is never used.
      Sample<T, U> left = findSmallerSampleForBin(bin);
      Sample<T, U> right = findBiggerSampleForBin(bin);
      samples.add(sampleInterpolator.interpolate(left, right,
          domainNumberField.interval(left.getX(), right.getX(), bin)));
      // Each step costs two full passes over the samples, so the loop is linear in the sample
      // count times the bin span.
      bin = domainNumberField.next(bin);
    }
    return samples;
  }

  /**
   * Create a list of samples lying along the range axis, one for each value from the minimum to the
   * maximum value.
   */
  public List<Sample<T, U>> createCompletedSamplesAlongRangeAxis(
      final SampleInterpolator<T, U> sampleInterpolator) {
    ArrayList<Sample<T, U>> samples = new ArrayList<>();
    // Same walk on the y axis: left and right are the samples whose values are nearest below and
    // above, whatever their bins, and the interpolated bin comes from those two samples.
    U value = getMinimumValue();
    U max = getMaximumValue();
    while (getRangeComparator().compare(value, max) <= 0) {
      Sample<T, U> left = findSmallerSampleForValue(value);
      Sample<T, U> right = findBiggerSampleForValue(value);
      samples.add(sampleInterpolator.interpolate(left, right,
          rangeNumberField.interval(left.getY(), right.getY(), value)));
      value = rangeNumberField.next(value);
    }
    return samples;
  }

  private boolean isLessThan(final T a, final T b) {
    return getDomainComparator().compare(a, b) < 0;
  }

  private boolean isRangeLessThan(final U a, final U b) {
    return getRangeComparator().compare(a, b) < 0;
  }

  private boolean isMoreThan(final T a, final T b) {
    return getDomainComparator().compare(a, b) > 0;
  }

  private boolean isRangeMoreThan(final U a, final U b) {
    return getRangeComparator().compare(a, b) > 0;
  }

  private Comparator<T> getDomainComparator() {
    return domainNumberField.getComparator();
  }

  private Comparator<U> getRangeComparator() {
    return rangeNumberField.getComparator();
  }

  /**
   * Base for the single-pass queries; acc starts null and remains null if visit never accepts a
   * sample.
   */
  public abstract class SampleAccumulator {

    protected Sample<T, U> acc = null;

    public abstract void visit(Sample<T, U> sample);

    public Sample<T, U> get() {
      return acc;
    }

  }

  public class MinimumBinAccumulator extends SampleAccumulator {

    @Override
    public void visit(final Sample<T, U> sample) {
      T value = sample.getX();
      if (acc == null || isLessThan(value, acc.getX())) {
        acc = sample;
      }
    }
  }

  public class MaximumBinAccumulator extends SampleAccumulator {

    @Override
    public void visit(final Sample<T, U> sample) {
      T value = sample.getX();
      if (acc == null || isMoreThan(value, acc.getX())) {
        acc = sample;
      }
    }
  }

  /**
   * Skips samples whose bin lies above the pivot, then keeps the largest remaining bin.
   */
  public class MaximumSmallerBinAccumulator extends SampleAccumulator {

    private final T pivot;

    public MaximumSmallerBinAccumulator(final T pivot) {
      this.pivot = pivot;
    }

    @Override
    public void visit(final Sample<T, U> sample) {
      T value = sample.getX();
      if (isLessThan(pivot, value)) {
        return;
      }
      if (acc == null || isMoreThan(value, acc.getX())) {
        acc = sample;
      }
    }
  }

  /**
   * Skips samples whose bin lies below the pivot, then keeps the smallest remaining bin.
   */
  public class MinimumBiggerBinAccumulator extends SampleAccumulator {

    private final T pivot;

    public MinimumBiggerBinAccumulator(final T pivot) {
      this.pivot = pivot;
    }

    @Override
    public void visit(final Sample<T, U> sample) {
      T value = sample.getX();
      if (isMoreThan(pivot, value)) {
        return;
      }
      if (acc == null || isLessThan(value, acc.getX())) {
        acc = sample;
      }
    }
  }

  public class MinimumValueAccumulator extends SampleAccumulator {

    @Override
    public void visit(final Sample<T, U> sample) {
      U value = sample.getY();
      if (acc == null || isRangeLessThan(value, acc.getY())) {
        acc = sample;
      }
    }
  }

  public class MaximumValueAccumulator extends SampleAccumulator {

    @Override
    public void visit(final Sample<T, U> sample) {
      U value = sample.getY();
      if (acc == null || isRangeMoreThan(value, acc.getY())) {
        acc = sample;
      }
    }
  }

  /**
   * Value-axis counterpart of MaximumSmallerBinAccumulator, comparing y with the range comparator,
   * which for doubles treats values within DOUBLE_DELTA as equal.
   */
  public class MaximumSmallerValueAccumulator extends SampleAccumulator {

    private final U pivot;

    public MaximumSmallerValueAccumulator(final U pivot) {
      this.pivot = pivot;
    }

    @Override
    public void visit(final Sample<T, U> sample) {
      U value = sample.getY();
      if (isRangeLessThan(pivot, value)) {
        return;
      }
      if (acc == null || isRangeMoreThan(value, acc.getY())) {
        acc = sample;
      }
    }
  }

  public class MinimumBiggerValueAccumulator extends SampleAccumulator {

    private final U pivot;

    public MinimumBiggerValueAccumulator(final U pivot) {
      this.pivot = pivot;
    }

    @Override
    public void visit(final Sample<T, U> sample) {
      U value = sample.getY();
      if (isRangeMoreThan(pivot, value)) {
        return;
      }
      if (acc == null || isRangeLessThan(value, acc.getY())) {
        acc = sample;
      }
    }
  }

}
