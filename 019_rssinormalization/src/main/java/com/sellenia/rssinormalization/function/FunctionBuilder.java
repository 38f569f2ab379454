/*
 * Collects samples in insertion order and hands them to a Function, with factories fixing the
 * number fields for integer-to-integer and integer-to-double mappings.
 */
package com.sellenia.rssinormalization.function;

import java.util.ArrayList;
import java.util.List;

public class FunctionBuilder<S extends Number, T extends Number> {

  List<Sample<S, T>> samples;

  private final NumberField<S> numberFieldX;

  private final NumberField<T> numberFieldY;

  public static FunctionBuilder<Integer, Integer> integerToIntegerFunctionBuilder() {
    return new FunctionBuilder<>(NumberField.integerNumberField(),
        NumberField.integerNumberField());
  }

  public static FunctionBuilder<Integer, Double> integerToDoubleFunctionBuilder() {
    return new FunctionBuilder<>(NumberField.integerNumberField(), NumberField.doubleNumberField());
  }

  private FunctionBuilder(NumberField<S> numberFieldX,
      NumberField<T> numberFieldY) {
    this.numberFieldX = numberFieldX;
    this.numberFieldY = numberFieldY;
    this.samples = new ArrayList<>();
  }

  public void addSample(S x, T y) {
    this.samples.add(new Sample<S, T>(x, y));
  }

  /**
   * The Function computes its tables in its constructor, so samples added after build do not
   * change it; building with no samples throws IllegalArgumentException.
   */
  public Function<S, T> build() {
    return new Function<>(this.samples, numberFieldX, numberFieldY);
  }
}
