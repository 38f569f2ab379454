package com.sellenia.tracking;

/**
 * Callback that processes a set of values together with a time series and an algorithm state.
 */
public interface ProbabilityVisitor {
    public void process(double[] values, TimeSeries otherValues, FilterState state);
}
