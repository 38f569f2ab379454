package com.sellenia.visualization.detailed.capacity;

/**
 * Which access point a point of a capacity heatmap belongs to: the one its client associates with,
 * or the one chosen by the geometry of the map.
 */
public enum CapacityVisualizationAPSelectionMode {
    CLIENT_VIEW,
    GEOMETRIC_AP_VIEW
}
