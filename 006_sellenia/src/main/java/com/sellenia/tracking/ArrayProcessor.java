/*
 * Contract for processing coordinate and value arrays together with a time series and a filter
 * state.
 */
package com.sellenia.tracking;

public interface ArrayProcessor {
    void process(double [] coordinates, double [] values, TimeSeries series, FilterState state);
}
