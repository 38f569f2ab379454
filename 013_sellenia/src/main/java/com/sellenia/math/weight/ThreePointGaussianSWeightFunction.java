package com.sellenia.math.weight;

import com.sellenia.math.WeightFunction;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;

/**
 * The ThreePointGaussianSWeightFunction gives weight for any value based on 
 * its distance from the points defined in the constructor.
 * The distance falloff is built from two {@link StandardGaussianRangeWeightFunction} sections
 * 
 * @see StandardGaussianRangeWeightFunction
 */
public class ThreePointGaussianSWeightFunction implements WeightFunction{
	/**
	 * So small that each Gaussian section is practically zero at its width.
	 */
	private static final double EPSILON = 0.000000000001d;
	
	private final TwoSectionWeightFunction masterFunction;
	
	public ThreePointGaussianSWeightFunction(double x0, double y0, double x1, double y1, double x2, double y2) {
		
		// The lower section's width is x1-x0 and the upper one's is x2-x1.
		final StandardGaussianRangeWeightFunction functionBelow = 
				StandardGaussianRangeWeightFunction.createWeightFunction(x1-x0, EPSILON);
		final StandardGaussianRangeWeightFunction functionAbove = 
				StandardGaussianRangeWeightFunction.createWeightFunction(x2-x1, EPSILON);
		// TwoSectionWeightFunction throws if both sections differ at x1 by more than 1e-6, so the
		// arguments must make them meet there.
		masterFunction = new TwoSectionWeightFunction(x1, 
				new WeightFunction() {

					@Override
					public double getWeight(double value) {
						// Measures the distance from x0, so this section runs from y0 at x0 to y1 at x1.
						return y1 + (y0 - y1) * functionBelow.getWeight(value-x0);
					}
					
				}, 
				new WeightFunction() {

					@Override
					public double getWeight(double value) {
						// Measures the distance back from x2, so this section is shaped around x2
						// and runs from y1 at x1 to y2 at x2.
						return y1 + (y2 - y1) * functionAbove.getWeight(x2-value);
					}
					
				});
		
	}

	@Override
	public double getWeight(double value) {
		return masterFunction.getWeight(value);
	}
	
	
	/**
	 * Writes x and weight samples over 0..30 in steps of 0.1 for plotting.
	 */
	public static void main(String[] args) {
		PrintStreamPool debugPool = new PrintStreamPool("/Users/dev.user/testlab/algorithm-development/2018/engine-visualization-manager/weightFunctionTest");
		PrintStream out = debugPool.getOutput("threepoint");
		
		WeightFunction f = new ThreePointGaussianSWeightFunction(0d, 1d, 5d, 0d, 30d, -1d);
		
		for (double x = 0d; x < 30d; x+= 0.1d ) {
			double y = f.getWeight(x);
			
			out.println(x + "\t" + y);
		}
		
		debugPool.closeAll();
	}

}
