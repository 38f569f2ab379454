/*
 * Keeps running weighted sums of log probabilities and of their squares, plus the total weight and
 * a call count. Partial accumulators can be combined with merge, mergeScaled and subtract, and
 * read back as a probability.
 */
package com.sellenia.tracking;

/**
 * Accumulates weighted log probabilities, their squares and the weights.
 */
public class LogWeightAccumulator  {
    double logSum = 0.0;
    double weightedSquares = 0.0;
    double weightSum = 0.0;
    int count = 0;

    public LogWeightAccumulator() {
    }

    public void reset() {
        this.logSum = 0.0;
        this.weightedSquares = 0.0;
        this.weightSum = 0.0;
        this.count = 0;
    }

    /**
     * Each call raises count by one whatever the weight, so count counts calls and not summed
     * weight.
     */
    public void add(double logProbability, double weight, double weightSquared) {
        this.logSum += logProbability * weight;
        this.weightedSquares += logProbability * logProbability * weight;
        this.weightSum += weight;
        this.count++;
    }

    public void merge(LogWeightAccumulator other) {
        this.logSum += other.logSum;
        this.weightedSquares += other.weightedSquares;
        this.weightSum += other.weightSum;
        this.count += other.count;
    }

    /**
     * Multiplies other's three sums by scale but adds its count unscaled; for example, scale 0.5
     * with other.logSum -4 adds -2 to logSum.
     */
    public void mergeScaled(LogWeightAccumulator other, double scale) {
        this.logSum += other.logSum * scale;
        this.weightedSquares += other.weightedSquares * scale;
        this.weightSum += other.weightSum * scale;
        this.count += other.count;
    }

    /**
     * Undoes an earlier merge of the same other, up to floating-point rounding, as long as other
     * has not changed since.
     */
    public void subtract(LogWeightAccumulator other) {
        this.logSum -= other.logSum;
        this.weightedSquares -= other.weightedSquares;
        this.weightSum -= other.weightSum;
        this.count -= other.count;
    }

    /**
     * @return exp of the log sum clamped to [0, 1], or NaN when no weight was added
     */
    public double getProbability() {
        // For example, logSum -0.693 gives about 0.5, while logSum 0.2 gives exp of about 1.22,
        // which is clamped to 1.0. The weightSum test decides NaN, not count, so adds with zero
        // weight still give NaN.
        return weightSum > 0.0 ?
            Math.min(1.0, Math.max(0, Math.exp(logSum))) :
            Double.NaN;
    }

    public double getWeightSum() {
        return this.weightSum;
    }

    public int getCount() {
        return this.count;
    }

    public double getLogSum() {
        return this.logSum;
    }

    public double getWeightedSquares() {
        return this.weightedSquares;
    }

    @Override
    public String toString() {
        return "(P=" + getProbability() +
            " logSum=" + this.logSum +
            " wSum=" + this.weightSum +
            ")";
    }

}
