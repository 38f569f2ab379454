/*
 * Immutable latitude and longitude pair in decimal degrees, compared by value.
 */
package com.sellenia.gps;

import java.util.Objects;

/**
 * A project's location on the globe in decimal degrees.
 */
public class Geolocation {

    private final double latitude;
    private final double longitude;

    public Geolocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Geolocation)) return false;
        Geolocation that = (Geolocation) o;
        // Double.compare counts NaN equal to NaN and 0.0 unequal to -0.0, which matches the
        // bit-based hashes that Objects.hash takes from the boxed values.
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }
}
