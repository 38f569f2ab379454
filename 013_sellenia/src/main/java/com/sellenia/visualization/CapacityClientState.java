package com.sellenia.visualization;

/**
 * Capacity state of a client at a point, for the client view of the capacity heatmaps. A level's
 * value is the ordinal of its state.
 */
public enum CapacityClientState {
    OK,
    NO_ASSOCIATION,
    CAPACITY_EXCEEDED,
    ASSOCIATIONS_EXCEEDED
}
