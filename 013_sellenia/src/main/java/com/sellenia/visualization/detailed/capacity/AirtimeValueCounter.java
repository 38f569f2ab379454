/*
 * Accumulates airtime with and without retries and packets per second over any number of updates,
 * tagging the sum with the kind given at construction.
 */
package com.sellenia.visualization.detailed.capacity;

/**
 * Sums airtime values of one kind.
 */
public class AirtimeValueCounter {

    private final AirtimeValue.SEMANTIC_TYPE semanticType;
    private double totalAirtimeWithRetries;
    private double totalAirtimeWithoutRetries;
    private double totalPacketsPerSecond;

    public AirtimeValueCounter(AirtimeValue.SEMANTIC_TYPE semanticType) {
        this.semanticType = semanticType;
    }

    /**
     * There is no reset, so each separate sum needs its own counter.
     */
    public void update(double airtimeWithRetries, double airtimeWithoutRetries, double packetsPerSecond) {
        totalAirtimeWithRetries += airtimeWithRetries;
        totalAirtimeWithoutRetries += airtimeWithoutRetries;
        totalPacketsPerSecond += packetsPerSecond;
    }

    /**
     * The sum so far.
     */
    public AirtimeValue get() {
        // Builds a new value each call, so later updates do not change values already returned.
        return new AirtimeValue(semanticType, totalAirtimeWithRetries, totalAirtimeWithoutRetries,
                totalPacketsPerSecond);
    }
}
