/*
 * Maps a base weight w to floor + (1 - floor) * (1 - w); with floor 0.2 and w 0.75 this gives 0.2
 * + 0.8 * 0.25 = 0.4.
 */
package com.sellenia.tracking;

public class FlooredFunction implements WeightFunction2 {
	private WeightFunction2 base;
	private double floor = 0.0f;
	
	public FlooredFunction(WeightFunction2 base) {
		this(base, 0.0f);
	}
	
	public FlooredFunction(WeightFunction2 base, double floor) {
		super();
		this.base=base;
		this.floor = floor;
	}

	public double apply(double x) {
		return floor + (1.0 - floor) * (1.0 - base.apply(x));
	}
}
