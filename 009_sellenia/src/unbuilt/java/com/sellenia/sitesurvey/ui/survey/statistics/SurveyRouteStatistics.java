/*
 * Accumulates per-map route statistics for one survey. Each accepted segment adds its length and
 * duration to its map's running total and widens that map's earliest start and latest end time. A
 * segment is rejected when either point is null, disabled, has an unknown position or lacks a
 * timestamp, when its two points lie on different maps, or when the map reports isNull. Callers
 * add segments first, then read maps, totals and intervals. A map with no entry gets the shared
 * empty statistics and a null interval.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.physics.Length;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class SurveyRouteStatistics {

    /**
     * Running totals per map. A map has entries in all three maps or in none, since
     * addRouteSegment writes all three together.
     */
    private final HashMap<Map, RouteSegmentStatistics> statsForMap = new HashMap<>();
    private final HashMap<Map, TimePoint> surveySegmentStartTimeInMap = new HashMap<>();
    private final HashMap<Map, TimePoint> surveySegmentEndTimeInMap = new HashMap<>();
    private final Survey survey;

    public SurveyRouteStatistics(Survey survey) {
        super();
        this.survey = survey;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void addRouteSegment(RoutePoint startPoint, RoutePoint endPoint) {
        if (startPoint == null || endPoint == null) {
            return;
        }
        if (!isValid(startPoint) || !isValid(endPoint)) {
            return;
        }
        // Points on different maps are not joined: the pair crossing between maps adds nothing to
        // either map.
        if (!startPoint.getPosition().getMap().equals(endPoint.getPosition().getMap())) {
            return;
        }

        Map map = startPoint.getPosition().getMap();
        if (map.isNull()) {
            return;
        }
        Length segmentLength = startPoint.getPosition().distanceTo(endPoint.getPosition());
        // Both timestamps become epoch milliseconds, and the duration is their absolute
        // difference, e.g. 1000 and 3500 give 2500.
        long endTime = endPoint.getTimestamp().asJavaUtilDate().getTime();
        long startTime = startPoint.getTimestamp().asJavaUtilDate().getTime();
        RouteSegmentStatistics segmentStatistics = new RouteSegmentStatistics(segmentLength, startTime, endTime);
        
        RouteSegmentStatistics currentMapStatistics = statsForMap.get(map);
        if (currentMapStatistics != null) {
            // add returns a new object rather than changing this one, so the entry must be
            // replaced.
            statsForMap.put(map, currentMapStatistics.add(segmentStatistics));
        } else {
            statsForMap.put(map, segmentStatistics);
        }
        // Keeps the earliest start seen on this map, so the interval spans the map's first to last
        // segment even when segments arrive out of order.
        if (surveySegmentStartTimeInMap.containsKey(map)) {
            TimePoint st = surveySegmentStartTimeInMap.get(map);
            if (st.isAfter(startPoint.getTimestamp())) {
                surveySegmentStartTimeInMap.put(map, startPoint.getTimestamp());
            }
        }else {
            surveySegmentStartTimeInMap.put(map, startPoint.getTimestamp());
        }
        // Mirrors the start logic and keeps the latest end seen on this map.
        if (surveySegmentEndTimeInMap.containsKey(map)) {
            TimePoint et = surveySegmentEndTimeInMap.get(map);
            if (et.isBefore(endPoint.getTimestamp())) {
                surveySegmentEndTimeInMap.put(map, endPoint.getTimestamp());
            }
        }else {
            surveySegmentEndTimeInMap.put(map, endPoint.getTimestamp());
        }
    }

    public Set<Map> getSurveyRouteMaps() {
        // The view stays backed by the live key set, so maps reached by later segments appear in
        // it.
        return Collections.unmodifiableSet(statsForMap.keySet());
    }
    
    public boolean isEmpty() {
        return statsForMap.isEmpty();
    }
    
    public RouteSegmentStatistics getStatsForMap(Map map) {
        if (statsForMap.containsKey(map)) {
            return statsForMap.get(map);
        }
        return EmptyRouteSegmentStatistics.INSTANCE;
    }

    public TimeInterval getTimeIntervalForMap(Map map) {
        if (surveySegmentStartTimeInMap.containsKey(map) && surveySegmentEndTimeInMap.containsKey(map)) {
            // Both ends are inclusive, running from the earliest segment start to the latest
            // segment end on this map.
            return new TimeInterval(surveySegmentStartTimeInMap.get(map), true, surveySegmentEndTimeInMap.get(map), true);
        }
        return null;
    }
    
    private static boolean isValid(RoutePoint routePoint) {
        // A point qualifies only if it is enabled, has a known position and carries a timestamp.
        return routePoint.isEnabled() && !routePoint.getPosition().isUnknown() && routePoint.getTimestamp() != null;
    }

}
