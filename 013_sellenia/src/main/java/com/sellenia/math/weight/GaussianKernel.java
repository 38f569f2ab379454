/*
 * Gives a bell-shaped weight that is 1 at mean and falls toward 0 as the value moves away, with
 * dev setting the width.
 */
package com.sellenia.math.weight;

import com.sellenia.math.WeightFunction;

public class GaussianKernel implements WeightFunction {

    private double mean;
    private double dev;

    public GaussianKernel(double mean, double dev) {
        this.mean = mean;
        this.dev = dev;
    }

    @Override
    public double getWeight(double value) {
        final double d = (value - mean) / dev;
        // One dev from mean gives d of 1 and a weight of exp(-1), about 0.37.
        return Math.exp(-d * d);
    }

}
