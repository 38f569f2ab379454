/*
 * Turns a survey's recorded route, or a given list of route points, into an ordered list of 2D
 * points paired with the ID of the map the route lies on. Both constructors follow the same rules:
 * the map ID comes from the first point (NullID when there are none), and each point yields
 * exactly one list entry.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;

/**
 * Contains data derived from route point list
 */
public class RouteData {

    private final ID mapId;
    private final List<Point2D> route = new ArrayList<>();

    public RouteData(Survey surveyModel) {

        // Only the first route point decides the map ID; later points are not checked against it.
        // An empty route gives NullID.INSTANCE instead of indexing into an empty route.
        mapId = surveyModel.getRecording().getRoute().getRoutePointCount() == 0 ? NullID.INSTANCE : surveyModel.getRecording()
                .getRoute()
                .getRoutePointAt(0)
                .getPosition()
                .getMap()
                .getId();

        surveyModel.getRecording().getRoute().routePointIterator().forEachRemaining(pos -> {
            if (pos.getPosition().isUnknown()) {
                // A point with an unknown position still adds an entry, as null, so the list keeps
                // one entry per route point in the same order and its indexes match the route's.
                route.add(null);
            } else {
                route.add(new Point2D(pos.getPosition().getPoint().getX(), pos.getPosition().getPoint().getY()));
            }
        });
    }

    public RouteData(List<RoutePoint> routePoints) {

        // Same rule as the survey constructor: the first point sets the map ID, and an empty list
        // gives NullID.INSTANCE.
        mapId = routePoints.isEmpty() ? NullID.INSTANCE : routePoints.get(0).getPosition().getMap().getId();

        for (RoutePoint routePoint : routePoints) {
            if (routePoint.getPosition().isUnknown()) {
                route.add(null);
            } else {
                route.add(new Point2D(routePoint.getPosition().getPoint().getX(), routePoint.getPosition().getPoint().getY()));
            }
        }
    }

    public ID getMapId() {
        return mapId;
    }

    /**
     * Returns the internal list itself, nulls included, so callers must skip null entries, and any
     * changes they make alter this object's state.
     */
    public List<Point2D> getRoute() {
        return route;
    }
}
