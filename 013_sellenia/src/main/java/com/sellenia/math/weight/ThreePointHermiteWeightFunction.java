package com.sellenia.math.weight;

import com.sellenia.math.WeightFunction;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;

/**
 * The ThreePointHermiteWeightFunction creates a smooth S-shaped weight function between any three points
 * The function is based on cubic Hermite interpolation.
 * 
 * @see WeightFunction
 */
public class ThreePointHermiteWeightFunction implements WeightFunction {
	/**
	 * Returns 1 at or below x0 and -1 above x2, with a smooth fall through 0 at x1. Needs x0 < x1
	 * < x2, since equal points divide by zero.
	 */
	private double x0;
	private double x1;
	private double x2;

	public ThreePointHermiteWeightFunction(double x0, double x1, double x2) {
		this.x0 = x0;
		this.x1 = x1;
		this.x2 = x2;
	}

	@Override
	public double getWeight(double value) {
		if (value <= x0) {
			return 1;
		} else if (value <= x2) {
			return smoothThreePointSpline(x0, x1, x2, value);
		} else {
			return -1;
		}
	}

	/**
	 * Here is a version of the Cubic Hermite spline: C=h00(t)P0+h10(t)m0+h01(t)P1+h11(t)m1 for t in [0,1].
	 * 
	 * @param p0
	 *            position 0
	 * @param m0
	 *            tangent 0, should be small enough to avoid "overshooting"
	 * @param p1
	 *            position 1
	 * @param m1
	 *            tangent 1, should be small enough to avoid "overshooting"
	 * @param t
	 *            unit ratio, [0,1] inclusive
	 * @return interpolation result
	 */
	public static double cubicHermiteUnit(final double p0, final double m0, final double p1, final double m1, final double t) {
		final double t2 = t * t;
		final double t3 = t2 * t;
		// At t=0 only h00 is 1; at t=1 only h01 is 1. Example t=0.5: h00=h01=0.5, h10=0.125,
		// h11=-0.125.
		final double h01 = 3 * t2 - 2 * t3; // A factor for the right endpoint basis

		final double h00 = 1 - h01; // basis for the left endpoint is just a complement
		final double h10 = t3 - 2 * t2 + t; // tangent at left endpoint
		final double h11 = t3 - t2; // tangent at right endpoint
		return h00 * p0 + h10 * m0 + h01 * p1 + h11 * m1;
	}

	/**
	 * Hermite cubic spline
	 * 
	 * @param x0
	 *            x-position 0
	 * @param p0
	 *            height at position 0
	 * @param m0
	 *            tangent height at position 0, should be small enough to avoid "overshooting"
	 * @param x1
	 *            x-position 1
	 * @param p1
	 *            height at position 1
	 * @param m1
	 *            tangent height at position 1, should be small enough to avoid "overshooting"
	 * @param x
	 *            the x value
	 * @return Hermite cubic spline
	 */
	public static double cubicHermite(final double x0, final double p0, final double m0, final double x1, final double p1, final double m1,
			final double x) {
		// Map x to the unit interval and scale the tangents accordingly
		final double s = x1 - x0;
		// t leaves [0,1] when x is outside [x0,x1], and the cubic then extrapolates.
		final double t = (x - x0) / s;
		// Tangents are per unit of x; over the unit interval they scale by the span s.
		return cubicHermiteUnit(p0, m0 * s, p1, m1 * s, t);
	}

	/**
	 * Smooth spline falling from 1 at x0 through 0 at x1 to -1 at x2. The smoothness comes from automatically
	 * calculated tangents.
	 * 
	 * @param x0
	 *            X position 0
	 * @param x1
	 *            X position 1
	 * @param x2
	 *            X position 2
	 * @param x
	 *            the x value
	 * @return Y value
	 */
	public static double smoothThreePointSpline(final double x0, final double x1, final double x2, final double x) {

		// The tangent at x1 is the average of the slopes of the two segments,
		// each of which falls by one in height.
		final double m = (1 / (x1 - x2) + 1 / (x0 - x1)) / 2;

		// Example x 90,100,110: m = -0.1, the slope of a straight line from 1 to -1. Zero end
		// tangents make the curve meet the flat ±1 outside smoothly.
		return x < x1 ? cubicHermite(x0, 1, 0, x1, 0, m, x) : cubicHermite(x1, 0, m, x2, -1, 0, x);
	}

	
	/**
	 * Writes x and weight samples over 90..110 for plotting.
	 */
	public static void main(String[] args) {
		PrintStreamPool debugPool = new PrintStreamPool("/Users/dev.user/testlab/algorithm-development/2018/engine-visualization-manager/weightFunctionTest");
		PrintStream out = debugPool.getOutput("hermite");
		
		WeightFunction f = new ThreePointHermiteWeightFunction(90D, 100D, 110D);
		
		for (double x = 90d; x < 110d; x+= 0.01d ) {
			double y = f.getWeight(x);
			
			out.println(x + "\t" + y);
		}
		
		debugPool.closeAll();
	}

}
