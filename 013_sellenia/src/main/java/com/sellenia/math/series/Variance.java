/*
 * Computes the weighted mean, population variance and standard deviation from running sums of
 * weight, of weight times value and of weight times value squared. Results are cached, with a NaN
 * average marking them stale; every update and reset marks them stale, and checkInitialize
 * recomputes them on the first read that follows.
 */
package com.sellenia.math.series;

import java.util.List;

public class Variance implements StatisticsCalculator
{
    private double weightedValueSum = 0.0d;
    private double weightedValueSqSum = 0.0d;
    private double totalWeight = 0.0d;
    
    private double avgValue = Double.NaN;

    /**
     * Starts at 0 in a new instance, but is never returned before recomputation, because the NaN
     * average forces one.
     */
    private double variance;

    private double stdDev;
    
    public Variance()
    {
    }
    
    /**
     * Copies only the running sums and leaves the cache stale, so the copy recomputes on first
     * read.
     */
    public Variance(Variance other)
    {
        this.weightedValueSum = other.weightedValueSum;
        this.weightedValueSqSum = other.weightedValueSqSum;
        this.totalWeight = other.totalWeight;
        this.avgValue = Double.NaN;
        this.variance = Double.NaN;
        this.stdDev = Double.NaN;
    }
    
    public void reset()
    {
        weightedValueSum = 0.0d;
        weightedValueSqSum = 0.0d;
        totalWeight = 0.0d;
        
        // Invalidate the cached results.
        avgValue = Double.NaN;
        variance = Double.NaN;
        stdDev = Double.NaN;
    }

    public boolean hasValue()
    {
        // Zero total weight means that no values have been added.
        return totalWeight > 0.0d;
    }
    
    public void update(double value) 
    {
        update(value, 1.0d);
    }

    public void update(double value, double weight)
    {
        // Non-finite values or weights and weights of zero or less are dropped, though the cache
        // below is still cleared.
        if (Double.isFinite(value) && Double.isFinite(weight) && (weight > 0d))
        {
            weightedValueSum += value * weight;
            weightedValueSqSum += (value * value) * weight;
            totalWeight += weight;
        }

        // Invalidate the result, so revised parameters can be recalculated when needed.
        avgValue = Double.NaN;
        variance = Double.NaN;
        stdDev = Double.NaN;
    }
    /**
     * Update with all the values from the given list.
     * @param values - the values to use.
     */
    public void update(List<Double> values)
    {
        for(Double v : values)
        {
            update(v.doubleValue(), 1.0d);
        }
    }
    
    public double getCount()
    {
        return totalWeight;
    }
    
    public String getName()
    {
        return StatisticsCalculators.variance;
    }
    
    public double getAverage()
    {
        checkInitialize();
        return avgValue;
    }
    
    public double getVariance()
    {
        checkInitialize();
        return variance;
    }
    
    public double getStandardDeviation()
    {
        checkInitialize();
        return stdDev;
    }
    
    private void checkInitialize()
    {
        // With no values the recomputed average is NaN again, so each read repeats this check.
        if (Double.isNaN(avgValue) == true)
        {
            if (totalWeight > 0.0d)
            {
                avgValue = weightedValueSum / totalWeight;
                // Mean of squares minus square of the mean: values 1, 2, 3 give 14/3 − 4 ≈ 0.667.
                // The floor at 0 absorbs rounding that can turn nearly equal values slightly
                // negative.
                variance = Math.max((weightedValueSqSum / totalWeight) - (avgValue * avgValue), 0.0d);
                stdDev = Math.sqrt(variance);
            }
            else
            {
                avgValue = Double.NaN;
                variance = Double.NaN;
                stdDev = Double.NaN;
            }
        }
    }

    @Override
    public double getValue()
    {
        return getVariance();
    }
}
