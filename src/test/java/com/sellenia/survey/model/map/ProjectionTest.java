/*
 * Builds a Projection from three map points with known GPS positions near latitude 60, then checks
 * that it maps GPS to pixels and pixels back to GPS. The helpers turn decimal degrees into degree,
 * minute and second parts in the north-east quadrant. A single reference point leaves the
 * projection undefined.
 */
package com.sellenia.survey.model.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.survey.model.angle.SexagesimalAngle;

import java.util.Collections;

import org.junit.Test;

public class ProjectionTest {

    private static GpsPoint gps(double latitude, double longitude) {
        return new GpsPoint(new Latitude(angle(latitude), Quadrant.NORTH), new Longitude(angle(longitude), Quadrant.EAST));
    }

    /**
     * Splits decimal degrees by truncation: 24.0005 gives 24 degrees, then 0.03 minutes, so 0
     * whole minutes and 1.8 seconds.
     */
    private static SexagesimalAngle angle(double degrees) {
        int d = (int) degrees;
        double minutes = (degrees - d) * 60;
        int m = (int) minutes;
        return new SexagesimalAngle(d, m, (minutes - m) * 60);
    }

    @Test
    public void gpsPointsProjectOntoTheMapAndBack() {
        // 0.001 degrees of longitude is 100 px; north is up (smaller y) at the same scale.
        double pixelsPerRadian = 100 / Math.toRadians(0.001);
        // 0.0005 degrees is 50 px at the longitude rate, and dividing by cos 60 = 0.5 gives 100
        // px. That value is negative because north is up.
        double northY = -pixelsPerRadian * Math.toRadians(0.0005) / Math.cos(Math.toRadians(60));
        Projection projection = new Projection(
                new ReferencePoint(new Point<>(0.0, 0.0), gps(60.0, 24.0)),
                new ReferencePoint(new Point<>(100.0, 0.0), gps(60.0, 24.001)),
                new ReferencePoint(new Point<>(0.0, northY), gps(60.0005, 24.0)));
        assertTrue(projection.isDefined());

        Point<Double> east = projection.project(gps(60.0, 24.0005));
        // Halfway in longitude between the first two reference points lands halfway along x, at 50
        // px, within 0.1 px.
        assertEquals(50.0, east.getX(), 0.1);
        assertEquals(0.0, east.getY(), 0.1);

        // The round trip from pixels to GPS and back must return within 1e-6 px, so the two
        // project overloads have to be inverses.
        GpsPoint back = projection.project(new Point<>(40.0, -30.0));
        Point<Double> again = projection.project(back);
        assertEquals(40.0, again.getX(), 1e-6);
        assertEquals(-30.0, again.getY(), 1e-6);
    }

    @Test
    public void oneReferencePointDefinesNoProjection() {
        Projection projection = new Projection(Collections.singletonList(new ReferencePoint(new Point<>(0.0, 0.0), gps(60.0, 24.0))));
        assertFalse(projection.isDefined());
    }
}
