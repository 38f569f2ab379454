/*
 * Common contract for streaming statistics: add values with update, read the result with getValue,
 * clear with reset.
 */
package com.sellenia.math.series;

public interface StatisticsCalculator 
{
	public void update(double value);
	public void reset();
    public double getValue();
	public String getName();
}
