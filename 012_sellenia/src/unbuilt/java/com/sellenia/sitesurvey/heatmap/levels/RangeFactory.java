/*
 * Builds arrays of adjacent ranges of equal width, optionally starting from a base and optionally
 * with an open upper end.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.visualization.DefaultRange;
import com.sellenia.visualization.Range;

public class RangeFactory
{
    
   
    
    public Range[] createHalfClosedRange(int bins, double binSize)
    {
        return createRanges(createLimitsWithOpenEnd(bins, binSize));
    }
    

    public Range[] createClosedRange(int bins, double binSize, double base)
    {
        return createRanges(createLimits(bins, binSize, base));
    }
    
    
    public Range[] createHalfClosedRangesWithBase(int bins, double binSize, double base)
    {
        return createRanges(createLimitsWithOpenEndFromBase(bins, binSize, base));
    }
    


    private double[] createLimitsWithOpenEndFromBase(int bins, double binSize, double base)
    {
        double[] limits = createLimits(bins, binSize, base);
        markLastLimitAsOpen(binSize, limits);
        return limits;
    }
    
    
    private double[] createLimitsWithOpenEnd(int bins, double binSize)
    {
        double[] limits = createLimits(bins, binSize);
        markLastLimitAsOpen(binSize, limits);
        return limits;
    }
    
    
    private Range[] createRanges(double[] limits)
    {
        // n + 1 limits give n ranges, each running from one limit to the next; bins = 0 gives one
        // limit and an empty array.
        Range[] range = new Range[limits.length-1];
        for (int i = 0; i < range.length; i++) {
            range[i] = new DefaultRange(limits[i], limits[i+1]);
        }
        return range;
    }

    
    private void markLastLimitAsOpen(double binSize, double[] limits)
    {
        // Multiplying infinity by the bin size gives positive infinity for a positive size,
        // negative infinity for a negative one, and NaN for zero.
        limits[limits.length-1] = Double.POSITIVE_INFINITY * binSize;
    }


    private double[] createLimits(int bins, double binSize)
    {
        return createLimits(bins, binSize, 0.0);
    }
    
    
    private double[] createLimits(int bins, double binSize, double base)
    {
        double[] limits = new double[bins+1];
        for(int i = 0; i < limits.length; i++) {
            // Example: bins 3, binSize 1 and base 1 give limits 1, 2, 3 and 4.
            limits[i] = base + i*binSize;
        }
        return limits;
    }

}
