package com.sellenia.visualization;

/**
 * Capacity health of a place, as the capacity health heatmap values give it (by ordinal).
 */
public enum CapacityHealthState {
    OK, CAPACITY_EXCEEDED, ASSOCIATIONS_EXCEEDED
}
