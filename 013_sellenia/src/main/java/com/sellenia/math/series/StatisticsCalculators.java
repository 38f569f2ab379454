/*
 * Holds the names that calculators report from getName; avg, max, min and median match the keys
 * their factories register under.
 */
package com.sellenia.math.series;

public interface StatisticsCalculators
{
    public static final String average = "avg";
    public static final String maximum = "max";
    public static final String minimum = "min";
    public static final String percentile = "percentile";
    public static final String median = "median";
    public static final String exponentialMovingAverage = "ewma";
    
    public static final String averageLog = "avgLog";
    public static final String fairnessIndex = "fairnessIndex";
    public static final String variance = "variance";
    
    
}
