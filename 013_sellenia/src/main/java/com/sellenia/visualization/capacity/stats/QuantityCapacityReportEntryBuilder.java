/*
 * Mutable accumulator for one quantity's figures; setters may be called in any order and
 * repeatedly, the last value wins, and build derives MAC efficiency and produces an immutable
 * entry.
 */
package com.sellenia.visualization.capacity.stats;

public class QuantityCapacityReportEntryBuilder {

    private final int qid;
    private double mediumUsage;
    private double contentionMediumUsage;
    private double numberOfAllClients;
    private double totalBitRate;
    private double endUserBitRate;
    private double backgroundOrManagementBitRate;
    /**
     * Used only to compute MAC efficiency in build; the entry itself does not store it.
     */
    private double maxPhyRate;

    public QuantityCapacityReportEntryBuilder(int qid) {
        this.qid = qid;
    }

    public void setMediumUsage(double value) {
        this.mediumUsage = value;
    }

    public void setContentionMediumUsage(double value) {
        this.contentionMediumUsage = value;
    }

    public void setTotalNumberOfClients(double numberOfAllClients) {
        this.numberOfAllClients = numberOfAllClients;
    }

    public void setMaxPhyRate(double maxPhyRate) {
        this.maxPhyRate = maxPhyRate;
    }

    public void setTotalBitRate(double totalBitRate) {
        this.totalBitRate = totalBitRate;
    }

    public void setEndUserBitRate(double endUserBitRate) {
        this.endUserBitRate = endUserBitRate;
    }

    public void setBackgroundOrManagementBitRate(double backgroundOrManagementBitRate) {
        this.backgroundOrManagementBitRate = backgroundOrManagementBitRate;
    }

    public QuantityCapacityReportEntry build() {
        // For example, an end-user rate of 60 with medium usage 0.5 and maximum rate 200 gives 60
        // / (0.5 * 200) = 0.6. Double division does not throw, so a zero denominator yields
        // Infinity, or NaN when the end-user rate is also 0.
        double macEfficiency = this.endUserBitRate / (this.mediumUsage * this.maxPhyRate);
        return new QuantityCapacityReportEntry(qid, mediumUsage, contentionMediumUsage, numberOfAllClients, totalBitRate, endUserBitRate, backgroundOrManagementBitRate, macEfficiency);
    }
}
