package com.sellenia.planning.facade;

/**
 * Figures of an optimization run over all floors, and of each floor.
 */
public interface OptimizationRunStatistics {

    double getOptimizationDelayMs();

    double getOptimizationDelayMs(int index);

    int getWorkstepCount();

    /**
     * @return the statistics of the floor, or null when the run did not cover it.
     */
    FloorOptimizationRunStatistics getStatsForFloor(long floorID);
}
