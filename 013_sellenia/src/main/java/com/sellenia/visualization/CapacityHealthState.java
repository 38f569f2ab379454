package com.sellenia.visualization;

/**
 * Capacity state of a point as the capacity health heatmap shows it. A level's value is the ordinal
 * of its state, so the order here is the order of the legend.
 */
public enum CapacityHealthState {
    OK,
    CAPACITY_EXCEEDED,
    ASSOCIATIONS_EXCEEDED
}
