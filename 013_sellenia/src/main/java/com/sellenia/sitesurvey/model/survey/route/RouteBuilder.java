/*
 * Collects route points in the order they are added and passes them to a new Route, which sorts
 * them by timestamp. moveToPositionBySpeed works out the time of a new point from the last one
 * added. The Point overload of addRoutePoint needs setMap to have been called first.
 */
package com.sellenia.sitesurvey.model.survey.route;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Speed;
import com.sellenia.wifi.physics.Length;

import java.util.ArrayList;
import java.util.List;

public class RouteBuilder {
    private List<RoutePoint> routePoints = new ArrayList<>();
    private Map map;

    public RouteBuilder(TimePoint startTime, Position position) {
        this.routePoints.add(new DefaultRoutePoint(position, startTime));
    }

    public RouteBuilder() {
    }

    public RouteBuilder addRoutePoint(TimePoint time, Position position) {
        this.routePoints.add(new DefaultRoutePoint(position, time));
        return this;
    }
    
    /**
     * Needs at least one point already added; the new time is the last point's time plus the time
     * speed.timeToTravel gives for the straight distance.
     */
    public void moveToPositionBySpeed(Position position, Speed speed) {
        RoutePoint previousRoutePoint = routePoints.get(routePoints.size() - 1);
        TimePoint previousTime = previousRoutePoint.getTimestamp();
        Length length = position.distanceTo(previousRoutePoint.getPosition());
        TimePoint timeAtNewPosition = previousTime.plus(speed.timeToTravel(length));
        
        addRoutePoint(timeAtNewPosition, position);        
    }
    
    public Route end(TimePoint endTime, Position position) {
        routePoints.add(new DefaultRoutePoint(position, endTime));
        return new Route(routePoints);
    }

    /**
     * Measures from the first added point to the last added, not from the earliest to the latest
     * timestamp; fewer than two points give zero.
     */
    public Duration durationSoFar() {
        if (routePoints.size() < 2) {
            return Duration.seconds(0);
        }
        TimePoint beginTime = routePoints.get(0).getTimestamp();
        TimePoint latestTime = routePoints.get(routePoints.size() - 1).getTimestamp();
        TimeInterval interval = TimeInterval.closed(beginTime, latestTime);
        return interval.length();
    }

    public Route end() {
        return new Route(routePoints);
    }

    public void setMap(Map map) {
        this.map = map;
    }

    /**
     * Builds the position on the map given to setMap; without a prior setMap the map field is
     * null.
     */
    public void addRoutePoint(TimePoint time, Point<Double> positionOnMap) {
        addRoutePoint(time, map.createPosition(positionOnMap));
    }
}
