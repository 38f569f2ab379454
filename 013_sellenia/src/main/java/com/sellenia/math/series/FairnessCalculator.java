/*
 * Computes the fairness index from three accumulators that update feeds together: the sum of the
 * values, the sum of their squares and a count.
 */
package com.sellenia.math.series;

import com.sellenia.util.Counter;
import com.sellenia.util.DoubleCounter;

/**
 * Calculates the fairness index: (sum of x)^2 / (n * sum of x^2).
 */
public class FairnessCalculator implements StatisticsCalculator
{
    private final DoubleCounter sumX = new DoubleCounter();
    private final DoubleCounter sumX2 = new DoubleCounter();
    private final Counter counter = new Counter();

    /**
     * Constructor for this instance.
     */
    public FairnessCalculator()
    {
    }

    public void update(final double value)
    {
        sumX.update(value);
        sumX2.update(value * value);
        counter.update(1);
    }

    public void reset()
    {
        sumX.reset();
        sumX2.reset();
        counter.reset();
    }

    public double getValue()
    {
        // Squared sum over count times sum of squares: values 1 and 2 give 9 / (2 * 5) = 0.9,
        // equal values give 1. With no values this is 0 / 0, so NaN.
        return Math.pow(sumX.getValue(), 2) / (counter.getValue() * sumX2.getValue());
    }

    public String getName()
    {
        return StatisticsCalculators.fairnessIndex;
    }
}
