/*
 * A single shared reference point that stands for the absence of one. It uses the null identifier,
 * the map origin and the GPS point at zero degrees latitude and longitude.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.survey.model.angle.SexagesimalAngle;
import com.sellenia.survey.model.entity.NullID;

/**
 * The reference point that is not there.
 */
public final class NullReferencePoint extends ReferencePoint {

    public static final NullReferencePoint INSTANCE = new NullReferencePoint();

    /**
     * The private constructor keeps INSTANCE the only object of this class.
     */
    private NullReferencePoint() {
        super(NullID.INSTANCE, new Point<Double>(0.0, 0.0), new GpsPoint(new Latitude(new SexagesimalAngle(0, 0, 0), Quadrant.NORTH),
                new Longitude(new SexagesimalAngle(0, 0, 0), Quadrant.EAST)));
    }
}
