package com.sellenia.tracking;

// Written from its callers (ContextLocator, RailLocationResolver, PointEstimateProvider, TopologySolver,
// ScanOutputExporter); RecentHistory is the one the locators create.

/**
 * The state a locator keeps between calls for one target: the result of the last lookup (a
 * distance, NaN when nothing was found) and whether the lookup was a hit.
 */
public interface LocationContext {

    double getValue();

    boolean isFlag();
}
