package com.sellenia.engine;

import com.sellenia.visualization.Range;

import java.util.List;
import java.util.Map;

/**
 * Classifies signal values into range bands. setThreshold and setParameters configure the instance
 * rather than a single calculate call.
 */
public interface OverlapCalculator {

    /** Classifies the given values into the given range bands.
     *  @param lowerBound lower bound to take into account
     *  @param upperBound upper bound to take into account
     *  @param ranges a range of value bands
     *  @param values values to classify
     *  @param includeUpperBound if true, upper bound is included within a range
     *  @param classifier a classifier that is used to classify values in range bands.
     */
    public List[] calculate(
        long lowerBound,
        long upperBound,
        Range[] ranges,
        SignalValues values,
        boolean includeUpperBound,
        RangeClassifier classifier);

    public void setThreshold(double threshold);

    public void setParameters(Map parameters);
}
