package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsPoint;
import com.sellenia.survey.model.entity.ID;

/**
 * A point of a map image tied to the GPS point it lies at; three or more of them define a map's
 * projection. Its identifier stays the same when the point is moved.
 */
public class ReferencePoint {

    private final ID identifier;
    private final Point<Double> mapPoint;
    private final GpsPoint gpsPoint;

    public ReferencePoint(Point<Double> mapPoint, GpsPoint gpsPoint) {
        this(new ID(), mapPoint, gpsPoint);
    }

    public ReferencePoint(ID identifier, Point<Double> mapPoint, GpsPoint gpsPoint) {
        this.identifier = identifier;
        this.mapPoint = mapPoint;
        this.gpsPoint = gpsPoint;
    }

    public ID getIdentifier() {
        return identifier;
    }

    public Point<Double> getMapPoint() {
        return mapPoint;
    }

    public GpsPoint getGpsPoint() {
        return gpsPoint;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ReferencePoint that = (ReferencePoint) obj;
        return identifier.equals(that.identifier) && mapPoint.equals(that.mapPoint) && gpsPoint.equals(that.gpsPoint);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ReferencePoint " + mapPoint + " " + gpsPoint;
    }
}
