/*
 * Builds a MapPositionTimeseries from timed map positions and walks it with a SurveyRouteBrowser.
 * The browser interpolates linearly between neighbouring points and refuses times outside the
 * start and stop times. It drops a point that is earlier than the one before it and has no point
 * next to a position with zero belief. Between points on different maps it takes the nearer point.
 */
package com.sellenia.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class MapPositionTimeseriesTest {

    private static final UUID TRACK = UUID.randomUUID();

    /**
     * All measurements share one track id; time is in milliseconds from the Date epoch.
     */
    private static MapPositionMeasurement at(long time, long mapId, double x, double y, float belief) {
        return new MapPositionMeasurement(TRACK, new Date(time), new MapPoint(mapId, x, y), belief);
    }

    private static MapPositionTimeseries walk(MapPositionMeasurement... points) {
        List<MapPositionMeasurement> list = new ArrayList<>();
        for (MapPositionMeasurement p : points) {
            list.add(p);
        }
        return new MapPositionTimeseries(7, list);
    }

    private static void assertPoint(MapPoint p, long mapId, double x, double y) {
        assertEquals(mapId, p.getMapId());
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }

    @Test
    public void followsTheWalkBetweenItsPoints() {
        // A square walk with sides of 10 units, one corner per second.
        MapPositionTimeseries route = walk(at(1000, 1, 0, 0, 1f), at(2000, 1, 10, 0, 1f), at(3000, 1, 10, 10, 1f),
                at(4000, 1, 0, 10, 1f));
        assertEquals(1000, route.getStartTime());
        assertEquals(4000, route.getStopTime());

        SurveyRouteBrowser browser = route.createBrowser();
        assertPoint(browser.getCurrentMapPoint(), 1, 0, 0);
        assertTrue(browser.moveTo(1500));
        // 1500 is halfway from 1000 to 2000, so x is halfway from 0 to 10, which is 5.
        assertPoint(browser.getCurrentMapPoint(), 1, 5, 0);
        assertTrue(browser.moveTo(2750));
        // 2750 is three quarters of the way from 2000 to 3000, so y is 0.75 × 10 = 7.5 while x
        // stays at 10.
        assertPoint(browser.getCurrentMapPoint(), 1, 10, 7.5);
        assertTrue(browser.moveTo(4000));
        assertPoint(browser.getCurrentMapPoint(), 1, 0, 10);
        // createBrowser(time) starts already positioned; 3500 is halfway along the top edge, from
        // x 10 to 0.
        assertPoint(route.createBrowser(3500).getCurrentMapPoint(), 1, 5, 10);

        // Times just outside 1000 to 4000 return false, and after a failed move there is no
        // current point.
        assertFalse(browser.moveTo(999));
        assertFalse(browser.moveTo(4001));
        assertNull(browser.getCurrentMapPoint());
    }

    @Test
    public void dropsOutOfOrderPointsAndUntrustedPositions() {
        // The point at 1500 comes after 2000 in the list and is dropped.
        MapPositionTimeseries route = walk(at(1000, 1, 0, 0, 1f), at(2000, 1, 10, 0, 1f), at(1500, 1, 99, 99, 1f),
                at(3000, 1, 20, 0, 0f));
        SurveyRouteBrowser browser = route.createBrowser();
        // Interpolation runs from 1000 to 2000 as if the 1500 point were absent, so x is 5 and is
        // not pulled toward 99.
        assertTrue(browser.moveTo(1500));
        assertPoint(browser.getCurrentMapPoint(), 1, 5, 0);
        // Next to a position without belief the route is on, but has no trusted point.
        assertTrue(browser.moveTo(2500));
        assertNull(browser.getCurrentMapPoint());
    }

    @Test
    public void changesMapAtTheNearerPoint() {
        MapPositionTimeseries route = walk(at(1000, 1, 0, 0, 1f), at(2000, 2, 50, 50, 1f));
        SurveyRouteBrowser browser = route.createBrowser();
        // 1400 is nearer 1000, so the point stays at map 1 (0, 0); 1600 is nearer 2000 and gives
        // map 2's point, with no blending across maps.
        assertTrue(browser.moveTo(1400));
        assertPoint(browser.getCurrentMapPoint(), 1, 0, 0);
        assertTrue(browser.moveTo(1600));
        assertPoint(browser.getCurrentMapPoint(), 2, 50, 50);
    }
}
