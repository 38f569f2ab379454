/*
 * Weighted statistics of a sample set: total, value and NA weights, NA probability, average,
 * variance, standard deviation and an IntegerHistogram.
 */
package com.sellenia.visualization.detailed.rf;

import com.sellenia.math.IntegerHistogram;

public interface DataStatistics {
    public long getModelSize();
    public boolean hasAverage();
    public boolean isEmpty();
    public double getTotalWeight();
    public double getValueWeight();
    public double getNAWeight();
    public double getVariance();
    public double getStandardDeviation();
    public double getNAProb();
    public double getAverage();
    public IntegerHistogram getHistogram();
 
}
