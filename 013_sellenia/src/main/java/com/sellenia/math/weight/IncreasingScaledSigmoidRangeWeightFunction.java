package com.sellenia.math.weight;

import com.sellenia.math.RangeWeightFunction;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;

import java.io.PrintStream;

/**
 * The IncreasingScaledSigmoidRangeWeightFunction <code>ScaledSigmoidRangeWeightFunction</code> is a RangeWeightFunction that
 * implements a sigmoid-type function into an range that has minimum and maximum value.
 * The sigmoid range function has a rapid increase in the middle and goes towards zero and one at the edges
 * The double mean value is where the function goes to 50% of its maximum value.
 */
public class IncreasingScaledSigmoidRangeWeightFunction implements RangeWeightFunction {
	private final double mean;
	private double xScale;
	private double goesToEpsilonAtDistance;

	public static IncreasingScaledSigmoidRangeWeightFunction createWeightFunction(double mean, double goesToEpsilonAtDistance, double epsilon) {
		// The logistic 1/(1+e^-s) equals epsilon at s = -ln(1/epsilon - 1). Example: epsilon 0.001
		// gives |ln 999| ≈ 6.91; over distance 10, xScale ≈ 0.69. epsilon must lie in (0,1);
		// epsilon 0.5 gives scale 0 and a flat 0.5.
		double delta = Math.abs(Math.log((1d / epsilon) - 1));
		double xScale = delta / goesToEpsilonAtDistance;
		
		return new IncreasingScaledSigmoidRangeWeightFunction(mean, xScale, goesToEpsilonAtDistance);
	}
	
	private IncreasingScaledSigmoidRangeWeightFunction(double mean, double xScale, double goesToEpsilonAtDistance) {
		this.mean = mean;
		this.xScale = xScale;
		this.goesToEpsilonAtDistance = goesToEpsilonAtDistance;
	}
	
	@Override
	public double getWeight(double x) {
		// Rises from 0 to 1 as x grows, passing 0.5 at the mean and about epsilon or 1-epsilon at
		// the distance either side.
		double scaledX = (x - this.mean) * xScale;
		return 1.0d / (1d + Math.exp(-scaledX));
	}
	
	/**
	 * Writes x and weight pairs for a curve centred at -70, over -80..-60 in steps of 0.1, to a
	 * file under outputDir.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage ScaledSigmoidRangeWeightFunction <outputDir> <maxDist>");
			return;
		}
		String outputDir = args[0];
		PrintStreamPool pool = new PrintStreamPool(outputDir); 
		double maxDist = Double.parseDouble(args[1]);
		String ident = TextUtil.makeValidFilename("sigmoid-maxDist-" + maxDist);
		PrintStream out = pool.getOutput(ident);
		IncreasingScaledSigmoidRangeWeightFunction wFunction = IncreasingScaledSigmoidRangeWeightFunction.createWeightFunction(-70, maxDist, 0.001d);
		
		for (double d = -80; d < -60; d+= 0.1d) {
			double w = wFunction.getWeight(d);
			if (Double.isFinite(w)) {
				out.println(d + "\t" + w);
			}
		}
		pool.closeAll();
	}

	@Override
	public double getMinValue() {
		return mean - goesToEpsilonAtDistance;
	}

	@Override
	public double getMaxValue() {
		return mean + goesToEpsilonAtDistance;
	}

}
