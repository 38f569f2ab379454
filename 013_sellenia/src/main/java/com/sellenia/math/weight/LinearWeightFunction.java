/*
 * Piecewise linear weights between validated sample points, with values outside the x range
 * clamped to the first or last weight.
 */
package com.sellenia.math.weight;

import com.sellenia.math.WeightFunction;

public class LinearWeightFunction implements WeightFunction {
	private double[] x;
	private double[] weight;

	public LinearWeightFunction(double x1, double weight1, double x2, double weight2) {
		this(new double[] { x1, x2 }, new double[] { weight1, weight2 });
	}

	public LinearWeightFunction(double[] x, double[] weight) {
		if (x.length < 2 || weight.length < 2 || x.length != weight.length) {
			throw new IllegalArgumentException("x and weight arrays should be equal lenght and contain at least two points");
		}

		double lastX = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < x.length; ++i) {
			// Equal neighbouring x values pass; only a decrease is rejected.
			if (x[i] < lastX) {
				throw new IllegalArgumentException("x values should be in increasing order");
			}

			if (Math.abs(weight[i]) > 1) {
				throw new IllegalArgumentException("Weight values should be between -1 and 1");
			}

			lastX = x[i];
		}

		this.x = x;
		this.weight = weight;
	}

	@Override
	public double getWeight(double value) {
		if (value <= x[0]) {
			return weight[0];
		}

		if (value >= x[x.length - 1]) {
			return weight[x.length - 1];
		}

		for (int i = 1; i < x.length; ++i) {
			if (x[i] >= value) {
				// Example with x = {0, 10} and weight = {1, -1} at value 2.5: w1 = (10 - 2.5) / 10
				// = 0.75, w2 = 0.25, so the result is 0.75 * 1 + 0.25 * -1 = 0.5.
				double w1 = (x[i] - value) / (x[i] - x[i - 1]);
				double w2 = 1 - w1;

				return w1 * weight[i - 1] + w2 * weight[i];
			}
		}

		// A NaN value fails every comparison above and ends here, giving 0.
		return 0;
	}

}
