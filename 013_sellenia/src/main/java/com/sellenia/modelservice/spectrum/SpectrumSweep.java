package com.sellenia.modelservice.spectrum;

/**
 * One sweep of a spectrum analyzer during a survey route; times in nanoseconds from the start of the route.
 */
public class SpectrumSweep {

    private final long startTime;
    private final long endTime;

    public SpectrumSweep(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
