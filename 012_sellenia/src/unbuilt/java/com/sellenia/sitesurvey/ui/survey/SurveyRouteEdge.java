/*
 * Pairs a route edge with the survey it belongs to, so that edges from different surveys can be
 * compared by their distance to a map position and resolved to a survey, a time or a nearest
 * endpoint. The comparison uses presentation-unit distance from the MapPresentationModel, while
 * the nearest endpoint uses raw point distance.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;

public class SurveyRouteEdge {

    private final Survey survey;
    private final RouteEdge edge;

    public SurveyRouteEdge(Survey survey, RouteEdge edge) {
        this.survey = survey;
        this.edge = edge;
    }

    public Survey getSurvey() {
        return survey;
    }

    /**
     * Distance from the position to the segment between the edge's begin and end, in presentation
     * units. isCloserToPositionThan calls it on both edges, so a subclass override changes the
     * comparison.
     */
    protected double distance(Position position,
            MapPresentationModel mapPresentationModel) {
        return mapPresentationModel.distanceInPresentationUnits(position,
                edge.getBegin().getPosition(),
                edge.getEnd().getPosition());

    }

    public TimePoint timeByPosition(Position position) {
        if (edge == null) {
            return null;
        }
        return edge.timeByPosition(position);
    }

    public boolean isCloserToPositionThan(Position position,
            SurveyRouteEdge that, MapPresentationModel mapPresentationModel) {
        // An edge whose endpoints are not both on the position's map never counts as closer,
        // whatever the other edge's distance.
        if (!this.edge.hasBothRoutePointsOnMap(position.getMap())) {
            return false;
        }
        double thisDistance = distance(position, mapPresentationModel);
        double thatDistance = that.distance(position, mapPresentationModel);
        // Strict comparison: at equal distances this edge is not closer, so the other edge keeps
        // priority.
        return thisDistance < thatDistance;
    }

    public RoutePoint nearestRoutePoint(Position position) {
        double d1 = edge.getBegin().getPosition().getPoint().distance(position.getPoint());
        double d2 = edge.getEnd().getPosition().getPoint().distance(position.getPoint());
        // Ties go to the begin point: with d1 = d2 = 3.0, begin is returned.
        if (d1 <= d2) {
            return edge.getBegin();
        }
        return edge.getEnd();
    }
}
