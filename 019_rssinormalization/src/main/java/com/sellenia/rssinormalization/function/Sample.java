package com.sellenia.rssinormalization.function;

/**
 * One point of a sampled function: the value y at x.
 */
public class Sample<S, T> {

  private final S x;
  private final T y;

  public Sample(final S x, final T y) {
    this.x = x;
    this.y = y;
  }

  public S getX() {
    return x;
  }

  public T getY() {
    return y;
  }

  @Override
  public String toString() {
    return "(" + x + "," + y + ")";
  }
}
