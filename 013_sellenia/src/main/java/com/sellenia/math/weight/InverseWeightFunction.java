/*
 * Wraps another weight function and returns one minus its weight, so 0.25 becomes 0.75.
 */
package com.sellenia.math.weight;

import com.sellenia.math.WeightFunction;

public class InverseWeightFunction implements WeightFunction {
	private WeightFunction func;

	public InverseWeightFunction(WeightFunction func) {
		this.func = func;
	}

	@Override
	public double getWeight(double value) {
		return 1.0-func.getWeight(value);
	}

}
