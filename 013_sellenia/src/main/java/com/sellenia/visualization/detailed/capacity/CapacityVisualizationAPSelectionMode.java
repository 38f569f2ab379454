package com.sellenia.visualization.detailed.capacity;

/**
 * How the capacity heatmaps pick the access point of a location: the one clients associate with (client view) or
 * the one whose area it is (geometric AP view).
 */
public enum CapacityVisualizationAPSelectionMode {
    CLIENT_VIEW, GEOMETRIC_AP_VIEW
}
