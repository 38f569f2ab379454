// Written from its callers (006 tracking: MapStateAnalyzer, PositioningRequestBatch, PositioningEngine2): no part holds it.
package com.sellenia.positioning.system;

/**
 * Analyzes the positioning state of a target in passes.
 */
public interface PositioningStateAnalyzer {

    void beginAnalysis(PositioningState state);

    void endAnalysis(PositioningState state);
}
