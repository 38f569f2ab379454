package com.sellenia.math.curve;

/**
 * A curve whose y-values are sampled at equally spaced x-values,
 * starting from x_min with a spacing of x_step.
 */
public class EqualStepCurve extends Curve {

    /**
     * These parameters define layout of the curve on (x,y) plane.
     */
    private double x_step, x_min, x_max;

    public EqualStepCurve(double[] y_values, double x_min, double x_step) {
        super(y_values);
        this.x_min = x_min;
        this.x_step = x_step;
        // x_max lies one step past the last sample: 4 values from x_min 0 with step 2 give x_max
        // 8, while the last sample sits at x 6.
        this.x_max = x_min + y_values.length * x_step;
    }

    public double getMinX() { return x_min; }

    public double getMaxX() { return x_max; }

    public double getStepX() {
        return x_step;
    }


    public double [] getValues() {
        return y_values;
    }

    public int size() { return y_values.length; }

    /**
     * For an EqualStepCurve, the X values are evenly spaced from x_min by x_step.
     */
    public double getNthX(int i) { return x_min + i * x_step; }

    /**
     * Fractional index, not rounded: x_min 0, step 2 and x 3 give 1.5.
     */
    public double getIndex(double x) {
        return(x - x_min) / x_step;
    }

}
