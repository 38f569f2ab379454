/*
 * Tracks the smallest and the largest of a stream of values by passing each one to a
 * MinimumCalculator and a MaximumCalculator kept side by side; reset and update always act on
 * both.
 */
package com.sellenia.math.series;

/**
 * The smallest and largest of the values it is given.
 */
public class MinMaxCalculator
{
    private final MinimumCalculator minCalculator;
    private final MaximumCalculator maxCalculator;

    public MinMaxCalculator()
    {
        this.minCalculator = new MinimumCalculator();
        this.maxCalculator = new MaximumCalculator();
    }

    public void reset()
    {
        minCalculator.reset();
        maxCalculator.reset();
    }

    public void update(double value)
    {
        minCalculator.update(value);
        maxCalculator.update(value);
    }

    public boolean hasValue()
    {
        return minCalculator.hasValue() && maxCalculator.hasValue();
    }

    /** NaN when no value was given. */
    public double getMinValue()
    {
        return minCalculator.getValue();
    }

    public double getMaxValue()
    {
        return maxCalculator.getValue();
    }

    public double getRange()
    {
        // After 3, -2 and 7, the range is 7 - (-2) = 9.
        return getMaxValue() - getMinValue();
    }

    @Override
    public String toString()
    {
        // With no value given, the text is "NA" instead of the bounds.
        if (hasValue())
        {
            return "[min:" + getMinValue() + " max:" + getMaxValue() + " range:" + getRange() + "]";
        }
        return "NA";
    }
}
