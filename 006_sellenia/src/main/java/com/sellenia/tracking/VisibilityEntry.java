package com.sellenia.tracking;

// Written from its caller (VisibilityMap).
/**
 * One obstacle polygon of a VisibilityMap: the angular sectors it covers around the origin (bit i
 * of mask is sector i) and its least and greatest distance from the origin.
 */
class VisibilityEntry {
    final WeightedPolygon polygon;
    final long mask;
    final double nearDistance;
    final double farDistance;

    VisibilityEntry(WeightedPolygon polygon, long mask, double nearDistance, double farDistance) {
        this.polygon = polygon;
        this.mask = mask;
        this.nearDistance = nearDistance;
        this.farDistance = farDistance;
    }
}
