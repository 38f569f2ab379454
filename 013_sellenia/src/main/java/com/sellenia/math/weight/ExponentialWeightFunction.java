/*
 * Weights a value by raising base to its absolute distance from peak, measured in dev units.
 */
package com.sellenia.math.weight;

import com.sellenia.math.WeightFunction;

public class ExponentialWeightFunction implements WeightFunction {

    private double base;
    private double dev;
    private double peak;

    public ExponentialWeightFunction(double peak, double base, double dev) {
        this.peak = peak;
        this.base = base;
        this.dev = dev;
    }

    @Override
    public double getWeight(double value) {
        // A value 4 from peak with dev 2 gives d of 2, so base 0.5 yields 0.25.
        final double d = Math.abs((value - peak) / dev);
        return Math.pow(base, d);
    }

}
