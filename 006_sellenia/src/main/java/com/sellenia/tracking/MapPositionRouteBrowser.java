package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;

/**
 * Browses a MapPositionTimeseries: the position at a time is interpolated between the measurements
 * on either side of it. Times before the first or after the last measurement are not on the route.
 */
public class MapPositionRouteBrowser implements SurveyRouteBrowser {

    private final MapPositionTimeseries route;
    private final int[] indices = new int[2];
    private MapPoint current;

    public MapPositionRouteBrowser(MapPositionTimeseries route) {
        this(route, route.getStartTime());
    }

    public MapPositionRouteBrowser(MapPositionTimeseries route, long timestamp) {
        this.route = route;
        moveTo(timestamp);
    }

    @Override
    public boolean moveTo(long timestamp) {
        if (route.measurements.length == 0 || timestamp < route.getStartTime() || timestamp > route.getStopTime()) {
            current = null;
            return false;
        }
        route.findBracketingIndices(timestamp, indices);
        current = route.interpolateAt(timestamp, indices);
        return true;
    }

    @Override
    public MapPoint getCurrentMapPoint() {
        return current;
    }
}
