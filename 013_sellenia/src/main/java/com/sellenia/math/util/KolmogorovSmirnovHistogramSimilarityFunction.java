package com.sellenia.math.util;

import com.sellenia.math.CompactHistogram;

/**
 * The KolmogorovSmirnovHistogramSimilarityFunction calculates a similarity score for two Compact histogram
 * based on their cumulative probability difference.
 * The similarity is presented as a double between 0 and 1, where 1 means the two histograms were identical 
 * and 0 that they were maximally different.
 * 
 * The cumulative difference between histograms is calculated using the Kolmogorov-Smirnov test.
 */
public class KolmogorovSmirnovHistogramSimilarityFunction implements HistogramSimilarityFunction {

    @Override
    public double getSimilarity(CompactHistogram firstHistogram, CompactHistogram secondHistogram) {
        // Both null gives 1 and exactly one null gives 0 (see the else branch).
        if (firstHistogram != null && secondHistogram != null) {
            // We will walk through the histograms in parallel, accumulating probabilities
            // The cumulative probability can have value be from 0 (for each value below the minimum value)
            // to 1.0 (for each value above the maximum value)
            
            int minValue = Math.min(firstHistogram.getFirstValue(), secondHistogram.getFirstValue());
            int maxValue = Math.max(firstHistogram.getLastValue(), secondHistogram.getLastValue());
            
            double maxDelta = 0d;
            // Visits every integer between the lowest first value and the highest last value, so
            // cost grows with that span. maxDelta is the largest gap between the two cumulative
            // curves.
            for (int i = minValue; i <= maxValue; i++) {
                double oldCumulativeValue = firstHistogram.getProbLess(i);
                double newCumulativeValue = secondHistogram.getProbLess(i);
                double delta = Math.abs(oldCumulativeValue - newCumulativeValue);
                maxDelta = Math.max(delta, maxDelta);
            }
            // Example: at some value the cumulative probabilities are 0.3 and 0.8. The gap is 0.5,
            // so the similarity is at most 0.5.
            return 1.0d - maxDelta;
        } else {
            boolean oneNonNull = firstHistogram != null || secondHistogram != null;
            // If both were null, return 1, otherwize return 0
            return oneNonNull ? 0.0d : 1.0d;
        }
    }

    @Override
    public double getSimilarity(CompactHistogram firstHistogram, CompactHistogram secondHistogram, double minSimilarityLimit) {
        // TODO : Implement an optimized version
        throw new UnsupportedOperationException("Not implemented");
    }

}
