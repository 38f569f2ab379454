/*
 * Immutable capacity figures for one quantity; all fields are final and set once by the
 * constructor, usually from QuantityCapacityReportEntryBuilder.
 */
package com.sellenia.visualization.capacity.stats;

public class QuantityCapacityReportEntry {

    private final int qid;
    private final double mediumUsage;
    private final double contentionMediumUsage;
    /**
     * Client count is stored as a double, so it can hold a non-integer if the source supplies one.
     */
    private final double numberOfAllClients;
    private final double totalBitRate;
    private final double endUserBitRate;
    private final double backgroundOrManagementBitRate;
    private final double macEfficiency;

    public QuantityCapacityReportEntry(int qid, double mediumUsage, double contentionMediumUsage, double numberOfAllClients, double totalBitRate, double endUserBitRate, double backgroundOrManagementBitRate, double macEfficiency) {
        this.qid = qid;
        this.mediumUsage = mediumUsage;
        this.contentionMediumUsage = contentionMediumUsage;
        this.numberOfAllClients = numberOfAllClients;
        this.totalBitRate = totalBitRate;
        this.endUserBitRate = endUserBitRate;
        this.backgroundOrManagementBitRate = backgroundOrManagementBitRate;
        this.macEfficiency = macEfficiency;
    }

    public int getQuantityIdNumber() {
        return qid;
    }

    /**
     * Covers this quantity's own usage only, without the neighbor contention share.
     */
    public double getOwnMediumUsage() {
        return mediumUsage;
    }

    public double getContentionMediumUsage() {
        return contentionMediumUsage;
    }

    /**
     * Own and contention usage are summed; for example, 0.3 own plus 0.2 contention gives 0.5.
     */
    public double getTotalMediumUsage() {
        return mediumUsage + contentionMediumUsage;
    }

    public double getTotalNumberOfClients() {
        return numberOfAllClients;
    }

    public double getTotalBitRate() {
        return this.totalBitRate;
    }

    public double getEndUserBitRate() {
        return this.endUserBitRate;
    }

    public double getBackgroundOrManagementBitRate() {
        return backgroundOrManagementBitRate;
    }

    /**
     * Precomputed by the builder; it can be infinite or NaN when the builder had a zero medium
     * usage or maximum rate.
     */
    public double getMacEfficiency() {
        return macEfficiency;
    }
}
