package com.sellenia.math.util;

import com.sellenia.math.CompactHistogram;

/**
 * A HistogramSimilarityFunction gives some kind of similarity measure between
 * two histograms. The essential characteristic is that the
 * similarity value increases with similarity and the highest similarity value (or lowest dissimilarity value)
 * is one.
 */
public interface HistogramSimilarityFunction {

    /**
     * Returns the similarity of the given CompactHistograms, the similarity is presented as 
     * the double value between zero and one, where one means the histograms are identical
     * and zero means that they are maximally dissimilar (the semantics of similarity depends on the 
     * exact implementation but basically this is the only rule.
     * 
     * @param firstHistogram 
     * @param secondHistogram
     * @return similarity value between zero and one 
     */
    public double getSimilarity(CompactHistogram firstHistogram, CompactHistogram secondHistogram);
    
    /**
     * Returns the similarity of the given CompactHistograms, the similarity is presented as 
     * the double value between zero and one, where one means the histograms are identical
     * and zero means that they are maximally dissimilar (the semantics of similarity depends on the 
     * exact implementation but basically this is the only rule.
     * 
     * @param firstHistogram 
     * @param secondHistogram
     * @param minSimilarityLimit the minimum similarity limit the method may optimize upon
     * @return similarity value between zero and one 
     * @implNote the similarity may be optimized. If the similarity could be less than minSimilarityLimit, the the similarity 
     * calculation may interrupt when it reaches the minSimilarityLimit.
     * If the calculation is interrupted the minSimilarityLimit or lower value should be returned.
     */
    public double getSimilarity(CompactHistogram firstHistogram, CompactHistogram secondHistogram, double minSimilarityLimit);

}
