package com.sellenia.math;

/**
 * A general probability density function interface.  The domain of the probabilities
 * is parameterized by Double. 
 */
public interface PDF {

    /**
     * Returns the expected value of the distribution.
     * @return a double
     */
    public double getExpectedValue();

    /**
     * Tells the standard deviation of the distribution.
     * @return a double
     */
    public double getStandardDeviation();

    /**
     * Returns the discrete value, below which the population specified 
     * by percentile resides. 
     * @param percentile a value between 0 and 100
     * @return a double
     */
    public double getPercentile(double percentile);

    /**
     * Returns the probability of the discrete state.  If the state is in 
     * the domain of the PDF and it is the real value of the PDF is returned.
     * Otherwise, the probability is 0.
     * @param c a double
     * @return a double
     */
    public double getProbability(double c);
 
    /**
     * Returns the probability of finding a state in the specified 
     * lower and upper limits. 
     * @param low the lower limit
     * @param high the upper limit
     * @return a double
     */
    public double getProbability(double low, double high);
}
