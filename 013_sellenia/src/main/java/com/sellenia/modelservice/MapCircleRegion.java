package com.sellenia.modelservice;

/**
 * A circle of a map as the region of a context.
 */
public class MapCircleRegion extends ContextRegion {

    private final MapPoint center;
    private final double radius;

    public MapCircleRegion(long contextId, MapPoint center, double radius) {
        super(contextId);
        this.center = center;
        this.radius = radius;
    }

    public MapPoint getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
