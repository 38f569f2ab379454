/*
 * Tabulates a Gaussian kernel over [0,1) in fixed steps and normalizes the weights to sum to one.
 * It then builds a cumulative table, which cumulativeProbability interpolates linearly.
 */
package com.sellenia.tracking;

import com.sellenia.math.weight.GaussianKernel;

public class DiscretizedDistribution {
	double[] weights;
	double[] cumulative;
	double stepSize;
	public DiscretizedDistribution(double loc, double sigma) {
		this(loc, sigma, 0.001);	
	}
	public DiscretizedDistribution(double loc, double sigma, double stepSize) {
		GaussianKernel g = new GaussianKernel(loc, sigma);
		// The cast truncates toward zero, so a step that does not divide 1 evenly leaves the tail
		// short of 1.0.
		int n = (int) (1.0 / stepSize);  // table size
		weights = new double[n];
		cumulative = new double[n];
		this.stepSize = stepSize;
		// collect probabilities
		// kernel integrals are not always 1, so keep track
		double sum = 0.0;
		for (int i = 0; i < n; i++) {
			double value = g.getWeight((i+0.5)*stepSize);
			weights[i] = value;
			sum += value;
		}
		// compute cumulative table
		double v = 0.0;
		double fix = 1.0 / sum;
		for (int i = 0; i < n; i++) {
			// Each cumulative[i] holds the mass of the cells before cell i, so cumulative[0] is 0.
			cumulative[i] = Math.min(1.0, v);
			weights[i] *= fix;  // weight effectively normalized
			v += weights[i];
		}
	}
	
	public double cumulativeProbability(double r) {
		if (r < 0) return 0.0;
		double value = r / stepSize;
		int ilo = (int) Math.floor(value);
		int ihi = ilo + 1;
		double bnd = value - ilo;
		// Indices past the table read 1.0. For example, r = 0.0025 with step 0.001 gives ilo = 2
		// and bnd = 0.5, the mean of cumulative[2] and cumulative[3].
		return (1 - bnd)*(ilo < cumulative.length ? cumulative[ilo] : 1.0) + bnd*(ihi < cumulative.length ? cumulative[ihi] : 1.0);
	}
}
