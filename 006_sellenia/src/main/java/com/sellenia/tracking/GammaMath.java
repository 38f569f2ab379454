package com.sellenia.tracking;

/**
 * Approximations of the gamma function and its logarithm.
 */
public class GammaMath {

    /**
     * Returns an approximation of the natural logarithm of the gamma function
     * for positive values. For an integer x the result is the log factorial 
     * of x - 1. 
     * @param x positive argument
     * @return logGamma value for x.
     */
    public static double logGamma(double x) {

        int i;
        double y = x;
        double tmp = x + 5.5;
        tmp -= (x + 0.5) * Math.log(tmp);
        double ser = 1.000000000190015;
        // y is incremented before each division, so the six coefficients divide by x+1 through
        // x+6.
        for (i = 0; i <= 5; i++)
            ser += coefficients[i] / ++y;
        // For example logGamma(5) is about ln 24, or 3.178.
        return -tmp + Math.log(2.5066282746310007 * ser / x);
    }

    /**
     * Returns an approximation of the gamma function.
     * 
     * @param x input argument
     * @return approximation of the gamma function.
     */
    public static double gamma(double x) {
        // Math.exp overflows to Infinity for large x. gamma(172) already exceeds the double range.
        return Math.exp(logGamma(x));
    }

    static double[] coefficients = { 76.18009172947146, -86.50532032941678, 24.01409824083091,
                                    -1.231739572450155, 0.001208650973866179, -0.0000053952393849530 };

}
