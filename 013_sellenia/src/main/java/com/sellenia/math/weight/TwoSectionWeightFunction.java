/*
 * Chooses between two weight functions by comparing the input with a limit, and the constructor
 * requires both to agree at that limit.
 */
package com.sellenia.math.weight;

import com.sellenia.math.WeightFunction;

/**
 * Splits the weight function to two given functions.
 * 
 */
public class TwoSectionWeightFunction implements WeightFunction {
	private final double valueLimit;
	private final WeightFunction functionBelow;
	private final WeightFunction functionAbove;

	public TwoSectionWeightFunction(double valueLimit, WeightFunction functionBelow, WeightFunction functionAbove) {
		this.valueLimit = valueLimit;
		this.functionBelow = functionBelow;
		this.functionAbove = functionAbove;

		// Both functions are evaluated here during construction, so they must already work; a gap
		// over 0.000001 throws.
		if (Math.abs(functionAbove.getWeight(valueLimit) - functionBelow.getWeight(valueLimit)) > 0.000001d) {
			throw new IllegalArgumentException("Weights at limit should be equal");
		}
	}

	@Override
	public double getWeight(double value) {
		// The limit itself goes to functionBelow, since only strictly greater values use
		// functionAbove.
		return (value > valueLimit) ? functionAbove.getWeight(value) : functionBelow.getWeight(value);
	}

}
