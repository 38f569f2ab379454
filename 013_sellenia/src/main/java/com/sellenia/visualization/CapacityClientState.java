package com.sellenia.visualization;

/**
 * Capacity state of a client at a place, as the capacity client view heatmap values give it (by
 * ordinal).
 */
public enum CapacityClientState {
    OK, CAPACITY_EXCEEDED, ASSOCIATIONS_EXCEEDED, NO_ASSOCIATION
}
