/*
 * Tracks the minimum and maximum of a stream of longs by passing each value to a minimum and a
 * maximum calculator in step. Since reset and update always touch both, the two are empty or
 * filled together, and the range is derived from them on request.
 */
package com.sellenia.math.series;

/**
 * Simple long minimum-maximum calculator.
 */
public class LongMinMaxCalculator
{
    private final LongMinimumCalculator minCalculator; 
    private final LongMaximumCalculator maxCalculator;
    
    public LongMinMaxCalculator()
    {
        this.minCalculator = new LongMinimumCalculator();
        this.maxCalculator = new LongMaximumCalculator();
    }
    
    public void reset()
    {
        minCalculator.reset();
        maxCalculator.reset();
    }
    
    public void update(long value)
    {
        minCalculator.update(value);
        maxCalculator.update(value);
    }
    
    public boolean hasValue()
    {
        return minCalculator.hasValue() && maxCalculator.hasValue();
    }
    
    public long getMinValue()
    {
        return minCalculator.getValue();
    }
    
    public long getMaxValue()
    {
        return maxCalculator.getValue();
    }
    
    /**
     * Needs at least one value, since reading the empty minimum throws NullPointerException.
     */
    public long getRange()
    {
        long max = maxCalculator.getValue();
        long min = minCalculator.getValue();
        // Plain long subtraction: a range wider than Long.MAX_VALUE, such as from Long.MIN_VALUE
        // to 1, wraps to a negative number.
        return max - min;
    }
    
    @Override
    public String toString()
    {
        // The hasValue check keeps the minimum from being read while empty; an empty calculator
        // prints "NA".
        if (hasValue())
        {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append("min:").append(getMinValue());
            builder.append(" ");
            builder.append("max:").append(getMaxValue());
            builder.append(" ");
            builder.append("range:").append(getRange());
            builder.append("]");
            return builder.toString();
        }
        
        return "NA";
    }
}
