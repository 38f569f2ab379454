/*
 * Declares no methods; WeightedCombiner returns an AnalysisBuffer through this type as its
 * settings.
 */
package com.sellenia.tracking;

public interface ModelTag {

}
