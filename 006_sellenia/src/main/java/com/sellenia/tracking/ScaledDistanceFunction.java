package com.sellenia.tracking;

/**
 * This function scales distances before evaluating them on a
 * distance curve.
 */
public class ScaledDistanceFunction implements WeightFunction2 {
    
    private DistanceCurve curve;
    private double scale;

    /** Create a new generating and scaling function
     * for the given distribution
     */
    public ScaledDistanceFunction(double confidence,
            double resolution) 
    {
        // A scale of 1 passes distances to the curve unchanged.
        this(confidence, resolution, 1);
    }

    /** Create a new generating and scaling function
     * for the given distribution
     */
    public ScaledDistanceFunction(double confidence,
            double resolution, double scale) 
    {
        this.scale = scale;
        // The curve's first argument is confidence times resolution, for example 2 and 5 give 10.
        this.curve = new DistanceCurve(confidence*resolution, resolution);        
    }

    public double apply(double distance) {
        // Zero and negative distances give weight 0 without reaching the curve.
        if (distance<=0) return 0;
        return curve.evaluate(distance*scale);
    }
    
}
