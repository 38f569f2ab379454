/*
 * Pairs a Coord location on the plan with a Latitude and a Longitude value; nothing here converts
 * between them or checks that all three are set.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): GpsReferencePoint.
 */
public class GpsReferencePoint {
    private Coord location;
    private Latitude latitude;
    private Longitude longitude;

    public Coord getLocation() {
        return location;
    }

    public void setLocation(Coord location) {
        this.location = location;
    }

    public Latitude getLatitude() {
        return latitude;
    }

    public void setLatitude(Latitude latitude) {
        this.latitude = latitude;
    }

    public Longitude getLongitude() {
        return longitude;
    }

    public void setLongitude(Longitude longitude) {
        this.longitude = longitude;
    }
}
