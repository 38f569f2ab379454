package com.sellenia.math.util;

import org.apache.commons.math3.distribution.BetaDistribution;

/**
 * The cumulative distribution function of the beta distribution with the given shape parameters.
 */
public class CumulativeBetaDistribution {

    private final BetaDistribution distribution;

    public CumulativeBetaDistribution(double alpha, double beta) {
        this.distribution = new BetaDistribution(alpha, beta);
    }

    /** The probability of a value up to x; 0 below 0 and 1 above 1. */
    public double getCDF(double x) {
        return distribution.cumulativeProbability(x);
    }
}
