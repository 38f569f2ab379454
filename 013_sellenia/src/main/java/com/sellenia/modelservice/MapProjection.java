/*
 * Ties a reference point, whose id is kept by Projection, to a fixed point on a map.
 */
package com.sellenia.modelservice;

/**
 * A reference point on a map.
 */
public class MapProjection extends Projection {

    private final MapPoint mapPoint;

    public MapProjection(long referencePointId, MapPoint mapPoint) {
        super(referencePointId);
        this.mapPoint = mapPoint;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }
}
