package com.sellenia.planning.facade;

/**
 * Figures of one floor's optimization run: the criteria value before and after, and the time and
 * gain of each work step.
 */
public interface FloorOptimizationRunStatistics {

    double getOptimizationCriteriaValueBeforeOptimization();

    double getOptimizationCriteriaValueAfterOptimization();

    /**
     * @return the time of the whole run in milliseconds.
     */
    double getOptimizationDelayMs();

    /**
     * @return the time of work step index in milliseconds.
     */
    double getOptimizationDelayMs(int index);

    double getOptimizationGain(int index);

    int getWorkstepCount();
}
