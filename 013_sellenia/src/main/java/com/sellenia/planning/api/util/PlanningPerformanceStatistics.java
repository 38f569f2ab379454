package com.sellenia.planning.api.util;

/**
 * The performance figures of a planning operation, shown through toString().
 */
public interface PlanningPerformanceStatistics {
}
