/*
 * Keeps every value added and answers a percentile by sorting them and picking an index, caching
 * the answer until the next update or reset clears the flag.
 */
package com.sellenia.math.series;

import java.util.ArrayList;
import java.util.Collections;

/**
 * User is responsible to ensure that memory is ok. 
 * Percentile calculator keeps track of all added values.
 */
public class PercentileCalculator implements StatisticsCalculator 
{
    private final double percentile;
	public final ArrayList<Double> values = new ArrayList<>();
    private boolean isCached = false;
    private double cachedValue = Double.NaN;
 
	public PercentileCalculator(double percentile)
	{
	    this.percentile = percentile;
	}
	
	public void update(double value)
	{
	    isCached = false;
        values.add(value);
	}

	public void reset() 
	{
		values.clear();
	    isCached = false;
	}
	
	public double getValue() 
	{
		if (values.size() == 0)
		{
			return Double.NaN;
		}
		else 
		{
		    if (isCached)
		    {
	            return cachedValue;
		    }
		    
			// Sorts the stored list in place, so the order in which values were added is lost.
			Collections.sort(values);
			// The fraction times the count, truncated: 0.9 of 10 values gives index 9, the
			// largest; 1.0 gives 10, clamped below to 9.
			int index = (int) (percentile * values.size());
			if (index >= values.size())
			{
				index = values.size() - 1;
			}
			if (index < 0)
			{
			    index = 0;
			}
			
			isCached = true;
			cachedValue = values.get(index);
			return cachedValue;
		}
	}
	
	public String getName()
	{
		return "percentile_"+percentile;
	}
}
