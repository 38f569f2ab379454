/*
 * Returns the same weight, fixed at construction, for every input value regardless of the
 * argument.
 */
package com.sellenia.math.weight;

import com.sellenia.math.WeightFunction;

public class ConstantWeightFunction implements WeightFunction {
	private double constant;

	public ConstantWeightFunction(double constant) {
		this.constant = constant;
	}
	
	@Override
	public double getWeight(double x) {
		return constant;
	}

}
