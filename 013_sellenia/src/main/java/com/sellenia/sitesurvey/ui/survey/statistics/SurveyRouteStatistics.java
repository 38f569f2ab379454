/*
 * Accumulates route statistics per map for one survey from consecutive pairs of route points.
 * Callers feed segments through addRouteSegment; each accepted segment adds its length and
 * duration to that map's running total and widens the map's earliest-start and latest-end times.
 * Readers then get the set of maps, per-map totals (an empty-statistics object for unknown maps)
 * or a closed time interval per map.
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
     * The three maps share keys: a map appears in all of them or in none, since addRouteSegment
     * writes each one for every accepted segment.
     */
    private final HashMap<Map, RouteSegmentStatistics> statsForMap = new HashMap<>();
    private final HashMap<Map, TimePoint> surveySegmentStartTimeInMap = new HashMap<>();
    private final HashMap<Map, TimePoint> surveySegmentEndTimeInMap = new HashMap<>();
    private final Survey survey;
    
    public SurveyRouteStatistics(Survey survey) {
        this.survey = survey;
    }
    
    public Survey getSurvey() {
        return this.survey;
    }

    // segments whose points lie on different maps are skipped
    public void addRouteSegment(RoutePoint prev, RoutePoint curr) {
        // A segment is ignored when either point is null, disabled, has an unknown position or no
        // timestamp, lies on a different map than the other point, or lies on a map whose isNull()
        // is true.
        if (prev == null || curr == null)
            return;
        if (!isValid(prev) || !isValid(curr))
            return;
        if (!prev.getPosition().getMap().equals(curr.getPosition().getMap()))
            return;

        Map map = prev.getPosition().getMap();
        if (map.isNull()) {
            return;
        }

        Length length = prev.getPosition().distanceTo(
                curr.getPosition());
        // Times are taken in epoch milliseconds, so the segment duration is curr minus prev
        // timestamp.
        long endTimeInMilliSeconds = curr.getTimestamp().asJavaUtilDate().getTime();
        long startTimeInMilliSeconds = prev.getTimestamp().asJavaUtilDate().getTime();

        RouteSegmentStatistics stats = new RouteSegmentStatistics(length, startTimeInMilliSeconds,
                endTimeInMilliSeconds);

        RouteSegmentStatistics mapStats = statsForMap.get(map);
        if (mapStats != null) {
            // The result of add is stored back, so the running total works whether add returns a
            // new object or updates mapStats.
            statsForMap.put(map, mapStats.add(stats));
        } else {
            statsForMap.put(map, stats);
        }

        // Keeps the earliest start seen for this map. Example: a first segment from 1000 ms to
        // 4000 ms sets start 1000 and end 4000; a later segment from 500 ms to 800 ms moves the
        // start to 500 and leaves the end at 4000.
        if (surveySegmentStartTimeInMap.containsKey(map)) {
            if (surveySegmentStartTimeInMap.get(map).isAfter(prev.getTimestamp())) {
                surveySegmentStartTimeInMap.put(map, prev.getTimestamp());
            }
        } else {
            surveySegmentStartTimeInMap.put(map, prev.getTimestamp());
        }

        if (surveySegmentEndTimeInMap.containsKey(map)) {
            if (surveySegmentEndTimeInMap.get(map).isBefore(curr.getTimestamp())) {
                surveySegmentEndTimeInMap.put(map, curr.getTimestamp());
            }
        } else {
            surveySegmentEndTimeInMap.put(map, curr.getTimestamp());
        }
    }

    public Set<Map> getSurveyRouteMaps() {
        // Read-only view: it follows later additions but cannot be used to remove maps.
        return Collections.unmodifiableSet(statsForMap.keySet());
    }

    public boolean isEmpty() {
        return this.statsForMap.isEmpty();
    }

    public RouteSegmentStatistics getStatsForMap(Map map) {
        if (statsForMap.containsKey(map))
            return statsForMap.get(map);
        else
            return EmptyRouteSegmentStatistics.INSTANCE;
    }

    /**
     * Both endpoints are included. Returns null for a map with no accepted segment, which callers
     * must check.
     */
    public TimeInterval getTimeIntervalForMap(Map map) {
        if (surveySegmentStartTimeInMap.containsKey(map) && surveySegmentEndTimeInMap.containsKey(map)) {
            return new TimeInterval(
                    surveySegmentStartTimeInMap.get(map), true, surveySegmentEndTimeInMap.get(map), true);
        } else {
            return null;
        }
    }

    private static boolean isValid(RoutePoint point) {
        return point.isEnabled() && !point.getPosition().isUnknown() && point.getTimestamp() != null;
    }
}
