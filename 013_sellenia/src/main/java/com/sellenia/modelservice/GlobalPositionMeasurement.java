package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * Where on earth (GPS) the surveyor was at one time of a track.
 */
public class GlobalPositionMeasurement extends Measurement {

    private final double latitude;
    private final double longitude;

    public GlobalPositionMeasurement(UUID surveyTrackId, Date timestamp, double latitude, double longitude, float belief) {
        super(surveyTrackId, timestamp, belief);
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
