package com.sellenia.gps;

import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.survey.model.angle.SexagesimalAngle;

/**
 * No GPS point yet: it stands at the origin (0° N, 0° E), where editors of a point start from.
 */
public final class NullGpsPoint extends GpsPoint {

    public static final NullGpsPoint INSTANCE = new NullGpsPoint();

    private NullGpsPoint() {
        super(new Latitude(new SexagesimalAngle(0, 0, 0), Quadrant.NORTH),
                new Longitude(new SexagesimalAngle(0, 0, 0), Quadrant.EAST));
    }

    @Override
    public String getDescription() {
        return "-";
    }
}
