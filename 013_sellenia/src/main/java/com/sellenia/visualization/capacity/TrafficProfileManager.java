package com.sellenia.visualization.capacity;

/**
 * The capacity module of the visualization engine (looked up by the name "TrafficProfileManager"):
 * access point association limits and the active capacity requirements.
 */
public interface TrafficProfileManager extends MaximumAccessPointLimitsManager {

    ActiveCapacityRequirementsManager getActiveRequirementsManager();
}
