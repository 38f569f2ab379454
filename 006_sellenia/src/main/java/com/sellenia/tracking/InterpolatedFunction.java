/*
 * Rescales another weight function's output linearly onto the range low to high: an inner result
 * of 0.5 with low 2 and high 6 gives 2 + 0.5 * 4 = 4.
 */
package com.sellenia.tracking;

public class InterpolatedFunction implements WeightFunction2 {

	private WeightFunction2 inner;

	private double low;

	private double high;

	public InterpolatedFunction(WeightFunction2 source, double low, double high) {
		inner = source;
		this.low = low;
		this.high = high;
	}

	@Override
	public double apply(double x) {
		x = inner.apply(x);
		return low + x * (high - low);
	}

}
