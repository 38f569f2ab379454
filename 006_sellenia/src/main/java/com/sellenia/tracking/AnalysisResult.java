package com.sellenia.tracking;

// Written from its callers and implementers (ModelHolder, TrellisEstimator, PointPairBuffer, DelegatingAnalyzer): no code
// calls members of its own on it.
/**
 * What an analysis of the route table hands on to the next step.
 */
public interface AnalysisResult {
}
