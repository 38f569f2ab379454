package com.sellenia.visualization.capacity;

/**
 * The modules the capacity requirements manager needs when the automatic planner initializes it
 * (handed in by the planner, as AutoplannerRequiredModules is to the planning system).
 */
public interface CapacityRequirementsManagerRequiredModules {
}
