/*
 * Immutable snapshot of average, variance, standard deviation, count, minimum and maximum. The
 * getters return the stored fields; only the range is derived, and toString formats every figure
 * with one DecimalFormat.
 */
package com.sellenia.math.series;

import com.sellenia.util.text.TextUtil;

import java.text.DecimalFormat;

/**
 * Object for 'variance and minmax' -calculator result.
 * There is no setter for any values of this class, only constructor. 
 */
public class VarianceMinMax
{
    private final double average;
    private final double variance;
    private final double standardDeviation;
    /**
     * A double so that it can carry a total weight.
     */
    private final double count;

    private final double min;
    private final double max;

    /** The statistics of no values: every figure NaN, the count 0. */
    public static final VarianceMinMax EMPTY =
            new VarianceMinMax(Double.NaN, Double.NaN, Double.NaN, 0, Double.NaN, Double.NaN);
    
    public VarianceMinMax(double average, double variance, double standardDeviation, double count, double min, double max)
    {
        this.average = average;
        this.variance = variance;
        this.standardDeviation = standardDeviation;
        this.count = count;
        this.min = min;
        this.max = max;
    }

    /** True when the statistics come from at least one value. */
    public boolean isValid()
    {
        // Goes by the count alone, not by whether the other figures are NaN.
        return count > 0;
    }

    public double getMinValue()
    {
        return min;
    }
    
    public double getMaxValue()
    {
        return max;
    }
 
    public double getAverage()
    {
        return average;
    }
    
    public double getVariance()
    {
        return variance;
    }
    
    public double getStandardDeviation()
    {
        return standardDeviation;
    }

    public double getCount()
    {
        return count;
    }

    public double getRange()
    {
        // The range is NaN unless both ends are present.
        if ((Double.isNaN(max) == false) && (Double.isNaN(min) == false))
        {
            return max - min;
        }
        
        return Double.NaN;
    }
    
    @Override
    public String toString()
    {
        // Uses the format that TextUtil.getDecimalFormat(2) returns.
        return toString(TextUtil.getDecimalFormat(2));
    }
    
    public String toString(DecimalFormat f)
    {
        // NaN figures, as in EMPTY, print as the format's NaN symbol.
        return "[" +
        		"avg:" + f.format(getAverage()) + 
        		" " + "var:" + f.format(getVariance()) +
        		" " + "stdDev:" + f.format(getStandardDeviation()) +
        		" " + "min:" + f.format(getMinValue()) + 
        		" " + "max:" + f.format(getMaxValue()) +
        		" " + "range:" + f.format(getRange()) + "]";
    }
}
