/*
 * Evaluates the gamma probability density for a given shape and rate. The constructor computes
 * rate raised to shape and Gamma(shape) once, so each density call only does the x-dependent work.
 */
package com.sellenia.tracking;

public class GammaDistribution {

  private double shape;
  private double rate;
  private double scale;
  private double normalizer;

  public GammaDistribution(double shape,double rate) {
    this.shape = shape;
    this.rate = rate;
    this.scale = Math.pow(rate,shape);
    this.normalizer = GammaMath.gamma(shape);
  }

  public double density(double x) {
    return scale*Math.pow(x,shape-1) * Math.exp(-rate*x) / normalizer;
  }
}
