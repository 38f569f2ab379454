/*
 * Range implementation that returns the lower and upper bounds given to its constructor; it has no
 * setters and does not check that lower is below upper.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

public class RangeImpl implements Range 
{
    private double lowerBound;
    private double upperBound;
    
    public RangeImpl(double lowerBound, double upperBound)
    {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public double getLowerBound()
    {
        return lowerBound;
    }

    public double getUpperBound()
    {
        return upperBound;
    }
}
