package com.sellenia.tracking;

// Written from its implementer (TrellisEstimator) and callers (GroupWeightMatrix, WeightedPositionEstimator, PathStepCallback, TrackingPositioningSystem).
/**
 * The routes between the points of a discrete topology: for each point, the routes that start
 * there, ordered by cost.
 */
public interface SlotTable {

    int getSearchLimit();

    int getBestIndex(int vertexIndex, int minimumCost);

    ScoredPath getRoute(int vertexIndex, int candidateIndex);

    AnalysisResult createIterator();

    void reportSegments(int childIndex, int parentIndex, int highCost, PairPredicate rail, AnalysisResult iter);

    void reportFinalSegments(int childIndex, int lagIndex, PairPredicate rail, AnalysisResult iter);
}
