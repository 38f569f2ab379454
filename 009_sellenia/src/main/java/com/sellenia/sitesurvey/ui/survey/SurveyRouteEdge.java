/*
 * Wraps one route edge of a survey and answers proximity questions about a map position: which of
 * two edges is closer, which end point is nearer, and the time along the edge. Edge comparisons
 * measure distance through the MapPresentationModel in display units, while nearestRoutePoint
 * compares raw point distances.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.Point;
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

    public RouteEdge getEdge() {
        return edge;
    }
   
    protected double distance(Position position, MapPresentationModel mapPresentationModel) {
        return mapPresentationModel.distanceToEdgeInPresentationUnits(position,
                edge.getBegin().getPosition(), edge.getEnd().getPosition());
    }
   
    /**
     * Returns null when no edge is wrapped; otherwise the edge itself maps the position to a time.
     */
    public TimePoint timeByPosition(Position position) {
        
        if (edge == null) {
            return null;
        }
        
        return edge.timeByPosition(position);  
    }
   
    /**
     * Returns false at once when this edge lacks either route point on the position's map.
     * Distances are compared by exact bit pattern. On a tie a zero-length edge wins, and otherwise
     * the strict less-than below turns a tie into false. Example: both distances 2.0 and this edge
     * running from (1,1) to (1,1) gives true.
     */
    public boolean isCloserToPositionThan(Position position, SurveyRouteEdge otherEdge,
            MapPresentationModel mapPresentationModel) {

        if (!edge.hasBothRoutePointsOnMap(position.getMap())) {
            return false;
        }

        double thisDistance = distance(position, mapPresentationModel);
        double otherDistance = otherEdge.distance(position, mapPresentationModel);

        if (Double.doubleToLongBits(thisDistance) == Double.doubleToLongBits(otherDistance)) {

            RouteEdge thisEdge = getEdge();
            RouteEdge anotherEdge = otherEdge.getEdge();

           // on a tie, a missing or zero-length edge is preferred
            if (thisEdge == null || thisEdge.getBegin().getPosition()
                    .equals(thisEdge.getEnd().getPosition())) {
                return true;
            } else if (anotherEdge == null || anotherEdge.getBegin().getPosition()
                    .equals(anotherEdge.getEnd().getPosition())) {
                return false;
            }
        }     
        return (thisDistance < otherDistance);

    }

    /**
     * Ties go to the begin point. With begin (0,0), end (4,0) and position (2,0), both distances
     * are 2, so begin is returned.
     */
    public RoutePoint nearestRoutePoint(Position position) {
        if (edge.getBegin().getPosition().getPoint().distance(position.getPoint()) <= edge.getEnd()
                .getPosition().getPoint().distance(position.getPoint())) {
            return edge.getBegin();
        }
        return edge.getEnd();
    }
    
    public boolean isPointOnEdge(Point<Double> point) {
        return edge.includes(point);        
    }

}
