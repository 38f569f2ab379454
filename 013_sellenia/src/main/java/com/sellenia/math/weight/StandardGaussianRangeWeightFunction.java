package com.sellenia.math.weight;

import com.sellenia.math.RangeWeightFunction;

/**
 * Gaussian bell around 0 with weight 1 at 0, falling to epsilon at plus and minus the range.
 */
public class StandardGaussianRangeWeightFunction implements RangeWeightFunction {

	private final double range;
	private final double twoSigmaSquared;

	private StandardGaussianRangeWeightFunction(double range, double epsilon) {
		this.range = range;
		// exp(-range^2 / (2 sigma^2)) = epsilon
		this.twoSigmaSquared = -range * range / Math.log(epsilon);
	}

	/**
	 * @param range where the weight has fallen to epsilon
	 * @param epsilon between 0 and 1
	 */
	public static StandardGaussianRangeWeightFunction createWeightFunction(double range, double epsilon) {
		return new StandardGaussianRangeWeightFunction(range, epsilon);
	}

	@Override
	public double getWeight(double x) {
		return Math.exp(-x * x / twoSigmaSquared);
	}

	@Override
	public double getMinValue() {
		return -range;
	}

	@Override
	public double getMaxValue() {
		return range;
	}
}
