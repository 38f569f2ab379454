/*
 * Position that also carries the GPS point it was taken from. Equality requires the exact same
 * class plus an equal map, map point and GPS point, and the hash XORs the GPS point's hash into
 * the Position hash.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsPoint;

@Deprecated
public class GpsPosition extends Position {

    private final GpsPoint gpsPoint;

    /**
     * The one-argument factory returns a NullGpsPosition holding only the GPS point.
     */
    public static GpsPosition create(GpsPoint gpsPoint) {
        return new NullGpsPosition(gpsPoint);
    }

    public static GpsPosition create(Map map, Point<Double> point, GpsPoint gpsPoint) {
        return new GpsPosition(map, point, gpsPoint);
    }

    protected GpsPosition(Map map, Point<Double> point, GpsPoint gpsPoint) {
        super(map, point);
        this.gpsPoint = gpsPoint;
    }

    public GpsPoint getGpsPoint() {
        return gpsPoint;
    }

    @Override
    public Position createPositionOnAnotherMap(Map newMap) {
        // Keeps both the map point and the GPS point and rebinds only the map.
        return GpsPosition.create(newMap, getPoint(), gpsPoint);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Matching getClass() means a subclass instance, such as one from the one-argument
        // factory, never equals a plain GpsPosition.
        if (obj.getClass()
                .equals(this.getClass())) {
            GpsPosition other = (GpsPosition) obj;
            return this.getMap()
                       .equals(other.getMap())
                    && this.getPoint()
                           .equals(other.getPoint())
                    && this.getGpsPoint()
                           .equals(other.getGpsPoint());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ gpsPoint.hashCode();
    }
}
