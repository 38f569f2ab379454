package com.sellenia.math;

/**
 * A weight function whose weight matters only between its minimum and maximum value.
 */
public interface RangeWeightFunction extends WeightFunction {

	public double getMinValue();

	public double getMaxValue();
}
