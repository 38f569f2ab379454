package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.survey.route.NullRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;

/**
 * A null object pattern for survey route edge.
 * 
 * E.g. a finder may return this object instead of a null value, so clients
 * do not have to deal with nulls.
 */
public final class NullSurveyRouteEdge extends SurveyRouteEdge {

    /**
     * Returned from distance for every position, so this edge can stand for a fixed cutoff
     * distance.
     */
    private final double fixedDistance;

    public NullSurveyRouteEdge(double fixedDistance) {
        // The overrides below answer without touching the null survey or edge.
        super(null, null);
        this.fixedDistance = fixedDistance;
    }

    @Override
    public double distance(Position position, MapPresentationModel model) {
        return fixedDistance;
    }

    @Override
    public boolean isCloserToPositionThan(Position referencePosition,
            SurveyRouteEdge otherEdge, MapPresentationModel model) {
        // Never reports itself closer, so a search never picks it over another edge.
        return false;
    }

    @Override
    public RoutePoint nearestRoutePoint(Position referencePosition) {
        // Returns the null route point rather than null.
        return NullRoutePoint.INSTANCE;
    }

    @Override
    public boolean isPointOnEdge(Point<Double> point) {
        return false;
    }
}
