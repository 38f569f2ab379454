/*
 * Normal distribution with a fixed mean and standard deviation. getPercentile inverts the CDF by a
 * rational approximation, and getProbability approximates the CDF by a polynomial; the interval
 * form subtracts two CDF values.
 */
package com.sellenia.tracking;

import com.sellenia.math.PDF;

public class NormalDistribution implements PDF {
    private double   mean;
    private double   standardDeviation;

    public NormalDistribution(double mean, double standardDeviation) {
        this.mean = mean;
        this.standardDeviation = standardDeviation;
    }

    public double getExpectedValue() {
        return mean;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public double getPercentile(double percentile) {
        return inverseCdf(percentile, standardDeviation, mean);
    }

    public static double inverseCdf(double p, double standardDeviation,
            double mean) {
        // rational approximation of the inverse normal distribution function

        double q = p > 0.5 ? 1.0 - p : p;
        double t = Math.sqrt(-2 * Math.log(q));

        final double c0 = 2.515517;
        final double c1 = 0.802853;
        final double c2 = 0.010328;
        final double d1 = 1.432788;
        final double d2 = 0.189269;
        final double d3 = 0.001308;

        // Worked example: p = 0.975 folds to q = 0.025, giving t ≈ 2.716 and value ≈ 1.96, so the
        // result is the mean plus 1.96 standard deviations.
        double value = t
                - ((c0 + c1 * t + c2 * t * t) / (1.0 + d1 * t + d2 * t * t + d3
                        * t * t * t));
        // At p = 0.5 the formula gives about zero, so the sign there hardly matters.
        if (p < 0.5)
            value = -value;
        return value * standardDeviation + mean;
    }

    public double getProbability(double min, double max) {
        return getProbability(max) - getProbability(min);
    }

    public double getProbability(double quantity) {
        // polynomial approximation of the normal distribution function
        final double a1 = 0.049867347;
        final double a2 = 0.0211410061;
        final double a3 = 0.0032776263;
        final double a4 = 0.0000380036;
        final double a5 = 0.0000488906;
        final double a6 = 0.000005383;
        final double d  = 16;
        double z = zScore(quantity);
        // Approximation mirrors across axis...
        double ztemp = z > 0 ? z : -z;
        double pval = 1 - Math.pow(1 + ztemp
                * (a1 + ztemp * (a2 + ztemp * (a3 + ztemp * (a4 + ztemp * (a5 + ztemp * a6))))), -d) / 2;
        // z is positive below the mean, so that side returns the lower tail 1 - pval. At the mean
        // z = 0, pval is 0.5 and so is the result.
        return z > 0 ? 1 - pval : pval;
    }
    double zScore(double quantity) {
        // The sign is mean minus quantity, the reverse of the usual z-score, and getProbability
        // accounts for it.
        return  (mean - quantity) / standardDeviation;
    }
}
