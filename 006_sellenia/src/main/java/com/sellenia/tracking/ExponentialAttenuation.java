/*
 * Weight function computing 1 − base^(x/scale); with base 0.5 and scale 10, an input of 10 yields
 * 0.5.
 */
package com.sellenia.tracking;

public class ExponentialAttenuation implements WeightFunction2 {
  private double base;
  private double scale;

  public ExponentialAttenuation (double base, double scale) {
    this.base = base;
    this.scale = scale;
  }
  @Override
  public double apply (double x) {
    return 1.0d - Math.pow(this.base, x / this.scale); 
  } 
}
