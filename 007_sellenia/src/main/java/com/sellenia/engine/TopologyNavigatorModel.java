package com.sellenia.engine;

import com.sellenia.tracking.AnalysisResult;
import com.sellenia.tracking.AnalyzerHook;
import com.sellenia.tracking.PairPredicate;
import com.sellenia.tracking.ScoredPath;
import com.sellenia.tracking.SlotTable;

// Written from its caller (TrackingPositioningSystem, which publishes it as the "TopologyNavigator" module).
/**
 * Forwards every SlotTable call to the topology navigator of one initialization; after reset()
 * the navigator is dropped and every call answers 0 or null, or does nothing.
 */
public class TopologyNavigatorModel implements AnalyzerHook, SlotTable {

    private SlotTable delegate;

    public TopologyNavigatorModel(SlotTable navigator) {
        this.delegate = navigator;
    }

    public void reset() {
        delegate = null;
    }

    public int getSearchLimit() {
        return delegate != null ? delegate.getSearchLimit() : 0;
    }

    public int getBestIndex(int vertexIndex, int minimumCost) {
        return delegate != null ? delegate.getBestIndex(vertexIndex, minimumCost) : 0;
    }

    public ScoredPath getRoute(int vertexIndex, int candidateIndex) {
        return delegate != null ? delegate.getRoute(vertexIndex, candidateIndex) : null;
    }

    public AnalysisResult createIterator() {
        return delegate != null ? delegate.createIterator() : null;
    }

    public void reportSegments(int childIndex, int parentIndex, int highCost, PairPredicate rail, AnalysisResult iter) {
        if (delegate != null)
            delegate.reportSegments(childIndex, parentIndex, highCost, rail, iter);
    }

    public void reportFinalSegments(int childIndex, int lagIndex, PairPredicate rail, AnalysisResult iter) {
        if (delegate != null)
            delegate.reportFinalSegments(childIndex, lagIndex, rail, iter);
    }
}
