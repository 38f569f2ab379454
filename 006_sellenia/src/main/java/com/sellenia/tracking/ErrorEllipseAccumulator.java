/*
 * Accumulates weighted sums of x, y, their squares and their product, so that a weighted mean,
 * variances and covariance can be derived later. Callers add points with accumulate or merge in
 * another accumulator with addScaled, then call computeEllipse before reading the ellipse or the
 * means. Until then, and after reset, the means read as NaN and the ellipse as null.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.util.ErrorEllipse;

public class ErrorEllipseAccumulator {
    private double sumX = 0;
    private double sumY = 0;
    private double sumXX = 0;
    private double sumYY = 0;
    private double sumXY = 0;
    private double weightSum = 0;
    private double maxDeviation = Double.NaN;
    private double meanX = Double.NaN;
    private double meanY = Double.NaN;
    private double varianceX = Double.NaN;
    private double varianceY = Double.NaN;
    private double covariance = Double.NaN;
    private ErrorEllipse ellipse;

    /**
     * Each sample adds to the raw moment sums, and a weight of zero changes nothing.
     */
    public void accumulate(double x, double y, double weight) {
        sumX += x*weight;
        sumY += y*weight;
        sumXX += x*x*weight;
        sumYY += y*y*weight;
        sumXY += x*y*weight;
        weightSum += weight;
    }

    public void reset() {
        sumX=0;
        sumY=0;
        sumXX=0;
        sumYY=0;
        sumXY=0;
        weightSum=0;
        this.meanX = Double.NaN;
        this.meanY = Double.NaN;
        this.maxDeviation = Double.NaN;
        this.ellipse=null;
    }

    /**
     * Merges by scaling the other's sums, so a scale of 0.5 adds half of its weight. Values
     * derived earlier stay as they were until computeEllipse runs again.
     */
    public void addScaled(ErrorEllipseAccumulator other, double scale) {
        sumX += other.sumX * scale;
        sumY += other.sumY * scale;
        sumXX += other.sumXX * scale;
        sumYY += other.sumYY * scale;
        sumXY += other.sumXY * scale;
        weightSum += other.weightSum * scale;
    }

    public boolean computeEllipse() {
        if (weightSum > 0) {
            meanX = sumX / weightSum;
            meanY = sumY / weightSum;
            // Variance is the mean of x² minus the squared mean, clamped at zero because rounding
            // can push it slightly negative. For example, points 1 and 3 at weight 1 give 10/2 -
            // 2² = 1.
            varianceX = Math.max(0, sumXX / weightSum - meanX*meanX);
            varianceY = Math.max(0, sumYY / weightSum - meanY*meanY);
            covariance = sumXY / weightSum - meanX*meanY;
            maxDeviation = Math.sqrt(Math.max(Math.max(varianceX, varianceY), covariance));
            ellipse = new ErrorEllipse(meanX, meanY, varianceX, varianceY, covariance);
            return true;
        }
        else {
            // With no positive total weight nothing is computed, and results from any earlier call
            // are kept.
            return false;
        }
    }

    public ErrorEllipse getEllipse() {
        return ellipse;
    }

    public double getMeanX() {
        return meanX;
    }

    public double getMeanY() {
        return meanY;
    }
}
