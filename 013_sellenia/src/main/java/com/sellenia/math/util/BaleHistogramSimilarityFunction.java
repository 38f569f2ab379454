/*
 * Scores how alike two histograms are by walking their combined value range and building a
 * smoothed cumulative distribution for each one. Part of each histogram's total is added as prior
 * mass, half of it placed before the first bin. The score compares the per-bin terms p(1-p) of the
 * two distributions as a squared cosine. By Cauchy–Schwarz it is at most 1, and it is 1 when the
 * term sequences are proportional. Null inputs return before any bin is read.
 */
package com.sellenia.math.util;

import com.sellenia.math.CompactHistogram;

public class BaleHistogramSimilarityFunction implements HistogramSimilarityFunction {

    
    
    
    /**
     * Fraction of each histogram's sum added as pseudo-count mass, half of it seeding the
     * cumulative sum. It is also the score returned when exactly one histogram is null.
     */
    double prior;
    
    
    public BaleHistogramSimilarityFunction(double prior) {
        this.prior = prior;
    }
    
    
    public BaleHistogramSimilarityFunction() {
        // With the default 0.01, a histogram summing to 200 gets 2.0 pseudo-counts, and 1.0 of
        // them is the starting cumulative mass.
        this(0.01);
    }
    
    
    public double getSimilarity(CompactHistogram firstHistogram,
                                CompactHistogram secondHistogram) {
        // NaN means no lower limit, so the full range and the full sums are used.
        return getSimilarity(firstHistogram, secondHistogram, Double.NaN);
    }
    
    
    
    public double getSimilarity(CompactHistogram firstHistogram,
                                CompactHistogram secondHistogram,
                                double minValueLimit) {
        
        if (firstHistogram == null || secondHistogram == null) {
            // Two nulls count as identical; exactly one null yields the prior.
            return (firstHistogram == null && secondHistogram == null ? 1.0 : prior);
        }
        
        
        int v1 = Math.min(firstHistogram.getFirstValue(), secondHistogram.getFirstValue());
        int v2 = Math.max(firstHistogram.getLastValue(), secondHistogram.getLastValue());
        // A limit raises both ends to at least the limit. A range of 3..9 with limit 5 becomes
        // 5..9. A limit above both ends collapses the range to that single bin.
        if (!Double.isNaN(minValueLimit)) {
            v1 = Math.max(v1, (int) minValueLimit);
            v2 = Math.max(v2, (int) minValueLimit);
        }
        
        double firstSum = getSum(firstHistogram, minValueLimit);
        double secondSum = getSum(secondHistogram, minValueLimit);
        
        double prior1 = firstSum * prior;
        double prior2 = secondSum * prior;    
        
        double total1 = firstSum + prior1;
        double total2 = secondSum + prior2;
        
        // Each cumulative sum starts at half its prior, so the first "previous" CDF value p1a
        // equals sum1/total1 before any bin is added.
        double sum1 = prior1 / 2.0;
        double sum2 = prior2 / 2.0;
        
        double prob11 = 0.0;
        double prob12 = 0.0;
        double prob22 = 0.0;
        
        double 
            p1a = prior1 / (2 * total1),
            p2a = prior2 / (2 * total2);
        
        for (int i = v1; i <= v2; i++) {
            
            double 
                y1 = firstHistogram.getBin(i),
                y2 = secondHistogram.getBin(i);
            
            sum1 += y1;
            sum2 += y2;
            
            double 
                p1b = sum1 / total1,
                p2b = sum2 / total2;
            
            // Midpoint of the CDF before and after the bin. With firstSum 10 and prior 0.01:
            // prior1 is 0.1, total1 is 10.1, p1a is about 0.005. A bin of 4 makes sum1 4.05, p1b
            // about 0.401, and p1 about 0.203.
            double 
                p1 = (p1a + p1b) / 2.0,
                p2 = (p2a + p2b) / 2.0;
            p1a = p1b;
            p2a = p2b;
            
            // p(1-p) is largest at p = 0.5, so bins near the middle of the distribution weigh
            // most.
            double prob1 = p1 * (1 - p1);
            double prob2 = p2 * (1 - p2);
            
            prob11 += prob1 * prob1;
            prob22 += prob2 * prob2;
            prob12 += prob1 * prob2;
            
        }
        
        // When either self-sum is zero, this division gives NaN or infinity rather than a score.
        double similarity = prob12 * prob12 / (prob11 * prob22);
        
        return similarity;
    }
    
    private double getSum(CompactHistogram hist, double minValueLimit) {
        if (Double.isNaN(minValueLimit)) {
            return hist.getSum();
        } 
        // With a limit, only the part of the histogram from the limit up to its maximum, cast to
        // int, counts toward the total.
        return hist.getSum((int) minValueLimit, (int) hist.getMaximum());
    }
    
}
