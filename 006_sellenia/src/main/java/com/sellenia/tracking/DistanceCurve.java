// Written from its callers (ScaledDistanceFunction): no part holds it.
package com.sellenia.tracking;

import org.apache.commons.math3.special.Gamma;

/**
 * Cumulative gamma distribution of a distance, given by its mean and shape: 0 at distance 0,
 * rising towards 1.
 */
public class DistanceCurve {

    private final double shape;
    private final double rate;

    public DistanceCurve(double mean, double shape) {
        this.shape = shape;
        this.rate = shape / mean;
    }

    public double evaluate(double distance) {
        if (distance <= 0) return 0;
        return Gamma.regularizedGammaP(shape, distance * rate);
    }
}
