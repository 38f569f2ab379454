/*
 * Tracks the smallest long passed to update, with a null minimum marking that nothing has been
 * seen yet.
 */
package com.sellenia.math.series;

/**
 * Simple long minimum calculator.
 */
public class LongMinimumCalculator 
{
    private Long minimum = null;

    public void update(long value)
    {
        if (minimum == null)
        {
            minimum = value;
        }
        
        if (minimum > value)
        {
            minimum = value;
        }
    }
    
    public void reset() 
    {
        minimum = null;
    }
    
    public boolean hasValue()
    {
        return minimum != null;
    }
    
    public long getValue()
    {
        // Check hasValue first: with no value seen, unboxing the null minimum throws
        // NullPointerException.
        return minimum;
    }
}
