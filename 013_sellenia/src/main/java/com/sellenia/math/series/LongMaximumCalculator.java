/*
 * Tracks the largest long passed to update, with a null maximum marking that nothing has been seen
 * yet.
 */
package com.sellenia.math.series;

/**
 * Simple long maximum calculator.
 */
public class LongMaximumCalculator 
{
    private Long maximum = null;

    public void update(long value)
    {
        if (maximum == null)
        {
            maximum = value;
        }
        
        if (maximum < value)
        {
            maximum = value;
        }
    }
    
    public void reset() 
    {
        maximum = null;
    }
    
    public boolean hasValue()
    {
        return maximum != null;
    }
    
    public long getValue()
    {
        // Returns 0 when empty, so only hasValue tells an empty state from a real maximum of 0.
        return maximum == null ? 0L : maximum;
    }
}
