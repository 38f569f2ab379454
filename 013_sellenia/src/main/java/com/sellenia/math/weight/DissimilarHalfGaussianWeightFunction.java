package com.sellenia.math.weight;

import com.sellenia.math.RangeWeightFunction;

/**
 * The DissimilarHalfGaussianWeightFunction uses two {@link StandardGaussianRangeWeightFunction} that share a common mean value.
 * However, the effect of sigma is different on both sides and in both cases, 
 * the values fall to epsilon at a different distance.
 * 
 */
public class DissimilarHalfGaussianWeightFunction implements RangeWeightFunction {
	private final StandardGaussianRangeWeightFunction leftFunction;
	private final StandardGaussianRangeWeightFunction rightFunction;
	private final double lowerPartGoesToEpsilonAt;
	private final double higherPartGoesToEpsilonAt;
	private final double mean;

	public DissimilarHalfGaussianWeightFunction(double lowerPartGoesToEpsilonAt, double mean, double higherPartGoesToEpsilonAt, double epsilon) {
		// The bounds may equal the mean; only reversed order is rejected.
		if (higherPartGoesToEpsilonAt < mean || mean < lowerPartGoesToEpsilonAt) {
			throw new IllegalArgumentException("Input parameters must follow condition lowerPartGoesToEpsilonAt < mean < higherPartGoesToEpsilonAt. Now it is "
					+ lowerPartGoesToEpsilonAt + " < " + mean + " < " + higherPartGoesToEpsilonAt);
		}
		
		this.mean = mean;
		this.lowerPartGoesToEpsilonAt = lowerPartGoesToEpsilonAt;
		this.higherPartGoesToEpsilonAt = higherPartGoesToEpsilonAt;
		
		// Each side gets its own width: the distance from the mean to that side's epsilon point.
		// Example: bounds -10 and 30 around mean 0 give widths 10 and 30.
		this.leftFunction = StandardGaussianRangeWeightFunction.createWeightFunction(Math.abs(mean - lowerPartGoesToEpsilonAt), epsilon);
		this.rightFunction = StandardGaussianRangeWeightFunction.createWeightFunction(Math.abs(mean - higherPartGoesToEpsilonAt), epsilon);
	}
	
	@Override
	public double getWeight(double x) {
		double delta = x - mean;
		// Each side function receives a non-negative distance from the mean. The mean itself uses
		// the right side.
		if (delta >= 0) {
			return rightFunction.getWeight(delta);
		} else {
			return leftFunction.getWeight(-delta);
		}
	}

	/**
	 * The range runs between the two points where the weight reaches epsilon.
	 */
	@Override
	public double getMinValue() {
		return lowerPartGoesToEpsilonAt;
	}

	@Override
	public double getMaxValue() {
		return higherPartGoesToEpsilonAt;
	}

}
