/*
 * Supplies the arithmetic that BinMaster and SampleInterpolator need for one number type:
 * ordering, a unit step, the fraction of x between a and b, and linear interpolation by that
 * fraction.
 */
package com.sellenia.rssinormalization.function;

import java.util.Comparator;

public abstract class NumberField<T> {

  protected static final double DOUBLE_DELTA = 0.0001;

  public abstract T interpolate(T a, T b, double interval);

  public abstract Comparator<T> getComparator();

  public abstract T next(T a);

  public abstract double interval(T a, T b, T x);

  public static NumberField<Integer> integerNumberField() {
    return new NumberField<Integer>() {
      @Override
      public Integer interpolate(Integer a, Integer b, double interval) {
        // Math.round of the offset: a=10, b=30, interval 0.25 gives 10 + round(5.0) = 15.
        return a + (int) Math.round((double) (b - a) * interval);
      }

      @Override
      public Comparator<Integer> getComparator() {
        return new Comparator<Integer>() {
          @Override
          public int compare(Integer o1, Integer o2) {
            if (o1 < o2) {
              return -1;
            }
            // equals rather than == because these are boxed Integers, where == compares
            // references.
            if (o1.equals(o2)) {
              return 0;
            }
            return 1;
          }
        };
      }

      @Override
      public Integer next(Integer a) {
        return a + 1;
      }

      @Override
      public double interval(Integer a, Integer b, Integer x) {
        // With a=0, b=4, x=3 this is 0.75; equal a and b give a floating division by zero, not an
        // exception.
        return (double) (x - a) / (double) (b - a);
      }
    };
  }

  public static NumberField<Double> doubleNumberField() {
    return new NumberField<Double>() {
      @Override
      public Double interpolate(Double a, Double b, double interval) {
        return a + (b - a) * interval;
      }

      @Override
      public Comparator<Double> getComparator() {
        return new Comparator<Double>() {
          @Override
          public int compare(Double o1, Double o2) {
            // Values closer than DOUBLE_DELTA compare as equal, so 1.00005 and 1.0 give 0.
            if (o1 < o2 - DOUBLE_DELTA) {
              return -1;
            } else if (Math.abs(o1 - o2) < DOUBLE_DELTA) {
              return 0;
            } else {
              return 1;
            }
          }
        };
      }

      @Override
      public Double next(Double a) {
        return a + 1;
      }

      @Override
      public double interval(Double a, Double b, Double x) {
        // Endpoints closer than DOUBLE_DELTA give fraction 0, so interpolation returns the left
        // endpoint.
        if (Math.abs(b - a) < DOUBLE_DELTA) {
          return 0;
        }
        return (x - a) / (b - a);
      }

    };
  }
}
