package com.sellenia.tracking;

/**
 * computes the distribution CDF of a [0..1]-clamped scaled value
 */
public class ClampedExponentialFunction implements WeightFunction2 {
    private DiscretizedDistribution curve;
    private double scale;

    public ClampedExponentialFunction(double watershed, double initial) {
        this(watershed, initial, 1.0);
        
    }
    /**
     * initializes the distribution from the given watershed and initial values
     */
    public ClampedExponentialFunction(double watershed, double initial, double scale) {
        this.scale = scale;
        // Example: watershed 0.5 and initial 2 give max 1 and a second argument of 1.
        double max = watershed * initial;
        curve = new DiscretizedDistribution(max, initial - max);
    }

    /**
     * returns the value of CDF at given point
     */
	@Override
	public double apply(double value) {
	    // Scaling comes before clamping, so scaled values outside (0,1) return 0 or 1 without
	    // consulting the curve.
	    value *= scale;
	    
	    if(value <= 0) {
			return 0;
		}

		if (value >= 1.0) {
			return 1.0;
		} 
		
		return curve.cumulativeProbability(value);
	}
}
