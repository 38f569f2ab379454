package com.sellenia.planning.api.util;

/**
 * Records the phases of a planning operation as they start, for the performance statistics.
 */
public interface PlanningPerformanceAnalyzer {

    void phaseStarted(int phase);
}
