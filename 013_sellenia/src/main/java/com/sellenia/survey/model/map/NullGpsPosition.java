package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsPoint;

/**
 * A GPS fix that lies on no map: it keeps the GPS point, at the origin of the null map, and is
 * unknown as a map position.
 */
public class NullGpsPosition extends GpsPosition {

    public NullGpsPosition(GpsPoint gpsPoint) {
        super(NullMap.INSTANCE, new Point<Double>(0.0, 0.0), gpsPoint);
    }

    @Override
    public boolean isUnknown() {
        return true;
    }
}
