package com.sellenia.math;

/**
 * A simple interface for basic weight functions.
 * Must provide a sensible weight for any given double between 0 and positive infinity.
 *
 */
public interface WeightFunction {
	/**
	 * Called with any distance from zero upward, zero itself included.
	 */
	public double getWeight(double distance);
}
