package com.sellenia.modelservice;

import java.util.Date;
import java.util.UUID;

/**
 * Where on a map the surveyor was at one time of a track.
 */
public class MapPositionMeasurement extends Measurement {

    private final MapPoint mapPoint;

    public MapPositionMeasurement(UUID surveyTrackId, Date timestamp, MapPoint mapPoint, float belief) {
        super(surveyTrackId, timestamp, belief);
        this.mapPoint = mapPoint;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }
}
