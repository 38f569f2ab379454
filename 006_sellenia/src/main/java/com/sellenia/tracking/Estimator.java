// Written from its callers (IntRangeTable, SimulationContext, ProbabilityEstimator): no part holds it.
package com.sellenia.tracking;

/**
 * A table of values that is filled once by populate() and read by getGain.
 */
public interface Estimator {

    void populate();

    double getGain(int index);
}
