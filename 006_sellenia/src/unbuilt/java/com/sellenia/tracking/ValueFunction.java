/*
 * Maps an AnalysisRecord to a single double.
 */
package com.sellenia.tracking;

public interface ValueFunction {

    double evaluate(AnalysisRecord record);
}
