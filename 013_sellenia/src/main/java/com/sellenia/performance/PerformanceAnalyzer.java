package com.sellenia.performance;

/**
 * Times nested steps of a job. Each startTiming opens a step under the one open, endTiming closes
 * the innermost open step, stopTiming closes them all.
 */
public interface PerformanceAnalyzer
{
    void startTiming(String key);

    void startTiming(String key, long startTime);

    void endTiming();

    void endTiming(String key);

    void endTiming(long endTime);

    void stopTiming();

    void stopTiming(long endTime);

    String getCurrentKey();

    String getCurrentPath();

    String toXML();
}
