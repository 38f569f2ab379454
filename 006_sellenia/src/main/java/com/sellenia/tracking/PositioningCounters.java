/*
 * Counts positioning events for statistics: samples added to the current history, history resets,
 * invalid signal vectors and low-quality results. copy returns an independent snapshot of all four
 * counters.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.system.PositioningStatistics;

public class PositioningCounters implements PositioningStatistics {
    private long historyLength = 0l;
    private long historyResetCount = 0l;
    private long invalidSignalVectorCount = 0l;
    private long lowQualityCount = 0l;

    public long getCurrentHistoryLenght() {
        return historyLength;
    }

    public long getHistoryResetCount() {
        return historyResetCount;
    }

    public long getInvalidSignalVectorCount() {
        return invalidSignalVectorCount;
    }

    public long getLowQualityCount() {
        return lowQualityCount;
    }

    public void recordHistory() {
        historyLength++;
    }

    /**
     * A reset clears the running history length but adds one to the reset count, so resets stay
     * counted across histories.
     */
    public void resetHistory() {
        historyLength = 0l;
        historyResetCount++;
    }

    public void recordInvalidSignal() {
        invalidSignalVectorCount++;
    }

    public void recordLowQuality() {
        lowQualityCount++;
    }

    public PositioningStatistics copy() {
        PositioningCounters result = new PositioningCounters();

        result.historyLength = this.historyLength;
        result.historyResetCount = this.historyResetCount;
        result.invalidSignalVectorCount = this.invalidSignalVectorCount;
        result.lowQualityCount = this.lowQualityCount;

        return result;
    }

    /**
     * Goes through copy(), so this method never actually throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
