/*
 * Mutable statistics for the signal values of one signal source, whose single UUID is read as
 * logical or physical according to a type tag. It keeps scan and observation counts, average,
 * variance, maximum and belief as floats; the statistics start as NaN and belief as 1. add merges
 * another summary into this one by pooling counts, means and variances, and the ID getters return
 * null when the tag does not match.
 */
package com.sellenia.modelservice;

import java.util.UUID;

public class SignalValueSummary
{
    public static enum SignalSourceIdType { LOGICAL, PHYSICAL };

    /**
     * Its meaning depends on signalSourceIdType; the set*SignalSourceId methods change both
     * together.
     */
    private UUID signalSourceId = null;

    private SignalSourceIdType signalSourceIdType = SignalSourceIdType.LOGICAL;

    private float scanCount = 0;
    private float observationCount = 0;
    private float maximum = Float.NaN;
    private float average = Float.NaN;
    private float variance = Float.NaN;
    /**
     * Merging keeps the larger of the two beliefs.
     */
    private float belief = 1.0f;

    public SignalValueSummary()
    {
        super();
    }

    /**
     * Leaves the type tag at its LOGICAL default.
     */
    public SignalValueSummary( UUID logicalSignalSourceId, float scanCount, float observationCount, float average, float variance, float maximum, float belief )
    {
        this.signalSourceId = logicalSignalSourceId;
        this.scanCount = scanCount;
        this.observationCount = observationCount;
        this.average = average;
        this.variance = variance;
        this.maximum = maximum;
        this.belief = belief;
    }

    public SignalValueSummary( final UUID logicalSignalSourceId,
                               final SignalSourceIdType idType,
                               final float scanCount,
                               final float observationCount,
                               final float average,
                               final float variance,
                               final float maximum,
                               final float belief)
    {
        this.signalSourceId = logicalSignalSourceId;
        this.signalSourceIdType = idType;
        this.scanCount = scanCount;
        this.observationCount = observationCount;
        this.average = average;
        this.variance = variance;
        this.maximum = maximum;
        this.belief = belief;
    }

    public SignalValueSummary( SignalValueSummary summary )
    {
        super();
        this.signalSourceId = summary.signalSourceId;
        this.signalSourceIdType = summary.signalSourceIdType;
        this.scanCount = summary.scanCount;
        this.observationCount = summary.observationCount;
        this.average = summary.average;
        this.variance = summary.variance;
        this.maximum = summary.maximum;
        this.belief = summary.belief;
    }

    /**
        Adds a measurements summary to the statistics, combining
        the counts, mean and variance of both summaries.
    **/
    public void add( SignalValueSummary other )
    {
        // Scans are always summed, even when the other summary has no observations.
        this.scanCount += other.scanCount;
        // With no observations this summary's average starts as NaN, and NaN times zero is still
        // NaN, so the weighted mean would come out NaN; the other's statistics are therefore taken
        // over whole, with maximum copied rather than compared.
        if ( this.observationCount == 0 && other.observationCount > 0 )
        {
            this.observationCount = other.observationCount;
            this.average = other.average;
            this.variance = other.variance;
            this.maximum = other.maximum;
            this.belief = Math.max( belief, other.belief );
            return;
        }
        // Pooled merge through sums of squares: combined variance = sum of squares / n - mean^2.
        // Example: this n=2, average -60, variance 4 gives 7208; other n=2, average -64, variance
        // 4 gives 8200; total 4, average (-120 - 128) / 4 = -62, variance 15408 / 4 - 3844 = 8. If
        // both counts are zero the total is zero and average and variance become NaN.
        float x2sum = getSquareSum();
        float y2sum = other.getSquareSum();
        float total = this.observationCount + other.observationCount;
        float totalAvg = (this.average * this.observationCount +
                         other.average * other.observationCount) / total;
        this.variance = (x2sum + y2sum) / total - totalAvg * totalAvg;
        this.average = totalAvg;
        this.observationCount = total;
        this.maximum = Math.max( maximum, other.maximum );
        this.belief = Math.max( belief, other.belief );
    }

    // Sum of squared values: n * (variance + mean^2)
    private float getSquareSum()
    {
        return this.observationCount * (this.variance + this.average * this.average);
    }

    public float getAverage()
    {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    /**
     * A LogicalSignalSourceId (LSSID) associated with this SignalValueSummary.
     *
     * @return The LSSID for this summary, or null if SignalValueSummary
     * does not contain LSSID (ie. the getSignalSourceIdType() != LOGICAL)
     */
    public UUID getLogicalSignalSourceId()
    {
        if (signalSourceIdType.equals(SignalSourceIdType.LOGICAL)) {
            return signalSourceId;
        } else {
            return null;
        }
    }

    /**
     * A PhysicalSignalSourceId (PSSID) associated with this SignalValueSummary.
     *
     * @return The PSSID for this summary, or null if SignalValueSummary
     * does not contain PSSID (ie. the getSignalSourceIdType() != PHYSICAL)
     */
    public UUID getPhysicalSignalSourceId() {
        if (signalSourceIdType.equals(SignalSourceIdType.PHYSICAL)) {
            return signalSourceId;
        } else {
            return null;
        }
    }

    /**
     * A LSSID or PSSID associated with this SignalValueSummary.
     * Use {@link #getSignalSourceIdType()} to determine, if the
     * returned UUID is logical or physical one.
     *
     * @return LSSID or PSSID associated with this SignalValueSummary
     */
    public UUID getSignalSourceId()
    {
        return signalSourceId;
    }

    public SignalSourceIdType getSignalSourceIdType()
    {
        return signalSourceIdType;
    }

    /**
     * Also switches the type tag, so a later getPhysicalSignalSourceId returns null.
     */
    public void setLogicalSignalSourceId(UUID logicalSignalSourceId) {

        this.signalSourceId = logicalSignalSourceId;
        this.signalSourceIdType = SignalSourceIdType.LOGICAL;
    }

    public void setPhysicalSignalSourceId(UUID physicalSignalSourceId) {

        this.signalSourceId = physicalSignalSourceId;
        this.signalSourceIdType = SignalSourceIdType.PHYSICAL;
    }

    public float getObservationCount()
    {
        return observationCount;
    }

    public void setObservationCount(float observationCount) {
        this.observationCount = observationCount;
    }

    public float getScanCount() {
        return scanCount;
    }

    public void setScanCount( float scanCount )
    {
        this.scanCount = scanCount;
    }

    /**
     * Raises the scan count only; observations and statistics stay as they are.
     */
    public void addScanCount( float more )
    {
        this.scanCount += more;
    }

    public float getVariance()
    {
        return variance;
    }

    public void setVariance(float variance) {
        this.variance = variance;
    }

    /**
     * @return failed scans percent of total scans, 0..1; NaN if there were no scans
     */
    public float getFailedScanPercentage()
    {
        // Example: 10 scans with 7 observations give 0.3; nothing clamps the result, so more
        // observations than scans give a negative value.
        return (scanCount > 0) ? (float)(1.0 - observationCount / scanCount) : Float.NaN;
    }

    public float getBelief()
    {
        return belief;
    }

    public void setBelief(float belief) {
        this.belief = belief;
    }

    public float getMaximum()
    {
        return this.maximum;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    @Override
    public String toString() {
        // The type tag is not printed, so logical and physical IDs look the same here.
        return "SigSum(" + signalSourceId + "," + scanCount + "," + observationCount + "," + average + "," + variance + "," + maximum + "," + belief + ")";
    }

    /**
     * Unlike getSignalSourceId, which returns the ID whatever the tag, both has methods also
     * require a non-null ID.
     */
    public boolean hasLogicalSignalSourceId()
    {
        return signalSourceIdType.equals( SignalSourceIdType.LOGICAL ) && signalSourceId != null;
    }

    public boolean hasPhysicalSignalSourceId()
    {
        return signalSourceIdType.equals( SignalSourceIdType.PHYSICAL ) && signalSourceId != null;
    }
}
