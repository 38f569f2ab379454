/*
 * Ties a reference point, whose id is kept by Projection, to a latitude and longitude on earth;
 * neither coordinate can change after construction.
 */
package com.sellenia.modelservice;

/**
 * A reference point on earth (GPS).
 */
public class GlobalProjection extends Projection {

    private final double latitude;
    private final double longitude;

    public GlobalProjection(long referencePointId, double latitude, double longitude) {
        super(referencePointId);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
