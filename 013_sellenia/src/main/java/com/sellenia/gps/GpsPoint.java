/*
 * Pairs a Latitude and a Longitude with value equality; getDescription, which toString also
 * returns, joins their texts with a comma.
 */
package com.sellenia.gps;

import java.util.Objects;

/**
 * A point on the globe.
 */
public class GpsPoint {

    private final Latitude latitude;
    private final Longitude longitude;

    public GpsPoint(Latitude latitude, Longitude longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Latitude getLatitude() {
        return latitude;
    }

    public Longitude getLongitude() {
        return longitude;
    }

    public String getDescription() {
        // A subclass that overrides this changes toString as well, as NullGpsPoint does with a
        // dash.
        return latitude + ", " + longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a plain GpsPoint at the origin never equals NullGpsPoint.INSTANCE.
        if (o == null || getClass() != o.getClass()) return false;
        GpsPoint that = (GpsPoint) o;
        return Objects.equals(latitude, that.latitude) && Objects.equals(longitude, that.longitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
