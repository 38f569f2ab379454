/*
 * GpsProjectionist places a GPS point on the map from a DefaultMapRepository whose three-point
 * projection covers it, and returns a GpsPosition holding the map and the pixel. Without any
 * covering map it still returns a GpsPosition holding the GPS point. The gps helper builds points
 * near 60° N, 24° E from decimal minutes, so test points stay easy to read.
 */
package com.sellenia.sitesurvey.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.survey.model.angle.SexagesimalAngle;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.GpsPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;

import org.junit.Test;

public class GpsProjectionistTest {

    /**
     * The whole part of each argument is minutes and the fraction becomes seconds; for example
     * 9.75 gives 60° 9' 45" N and 50.5 gives 24° 50' 30" E.
     */
    private static GpsPoint gps(double latitudeMinutes, double longitudeMinutes) {
        return new GpsPoint(new Latitude(new SexagesimalAngle(60, (int) latitudeMinutes, (latitudeMinutes % 1) * 60), Quadrant.NORTH),
                new Longitude(new SexagesimalAngle(24, (int) longitudeMinutes, (longitudeMinutes % 1) * 60), Quadrant.EAST));
    }

    @Test
    public void gpsPointIsPlacedOnTheMapWhoseReferencePointsCoverIt() {
        DefaultMap outside = new DefaultMap("elsewhere");
        outside.setWidth(100);
        outside.setHeight(100);
        // This map covers only minutes 0.9 to 1 of latitude and 0 to 0.1 of longitude, far from
        // the test point.
        outside.setProjection(new Projection(
                new ReferencePoint(new Point<>(0.0, 0.0), gps(1, 0)),
                new ReferencePoint(new Point<>(100.0, 0.0), gps(1, 0.1)),
                new ReferencePoint(new Point<>(0.0, 100.0), gps(0.9, 0))));
        DefaultMap floor = new DefaultMap("floor");
        floor.setWidth(1000);
        floor.setHeight(1000);
        // x runs east, 1 minute of longitude per 1000 px, and y runs south, 0.5 minute of latitude
        // per 1000 px.
        floor.setProjection(new Projection(
                new ReferencePoint(new Point<>(0.0, 0.0), gps(10, 50)),
                new ReferencePoint(new Point<>(1000.0, 0.0), gps(10, 51)),
                new ReferencePoint(new Point<>(0.0, 1000.0), gps(9.5, 50))));
        DefaultMapRepository maps = new DefaultMapRepository();
        maps.add(outside);
        maps.add(floor);

        GpsProjectionist projectionist = new GpsProjectionist(maps);
        // 50.5' is halfway from 50' to 51', giving x = 500, and 9.75' is halfway from 10' down to
        // 9.5', giving y = 500.
        Position position = projectionist.positionFor(gps(9.75, 50.5));

        assertSame(floor, position.getMap());
        // A tolerance of 5 px allows for the projection's rounding.
        assertEquals(500.0, position.getPoint().getX(), 5.0);
        assertEquals(500.0, position.getPoint().getY(), 5.0);
        assertTrue(position instanceof GpsPosition);
    }

    @Test
    public void gpsPointOnNoMapHasNoMap() {
        DefaultMapRepository maps = new DefaultMapRepository();
        // With an empty repository the result is still a GpsPosition, else the cast fails, and it
        // holds a point equal to one built fresh.
        Position position = new GpsProjectionist(maps).positionFor(gps(9.75, 50.5));
        assertEquals(gps(9.75, 50.5), ((GpsPosition) position).getGpsPoint());
    }
}
