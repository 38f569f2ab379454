/*
 * Finds the recorded route edge nearest to a map position among all surveys the visibility model
 * displays. Within each survey, an edge is a candidate only if its time interval has no unknown
 * positions and it includes the point within a tolerance of 5.0. The nearest candidate is chosen
 * with isCloserToPositionThan and the map presentation model. defaultResult is the starting value
 * for each comparison and is returned when nothing matches.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

public class DefaultSurveyRouteEdgeFinder implements SurveyRouteEdgeFinder {

    private final SurveyRepository surveyRepository;
    private final MapPresentationModel mapPresentationModel;
    private final SurveyRouteEdge defaultResult;
    private final LayerVisibilityState surveyVisibilityModel;

    public DefaultSurveyRouteEdgeFinder( SurveyRepository surveyRepository,
            MapPresentationModel mapPresentationModel, SurveyRouteEdge defaultResult,
            LayerVisibilityState surveyVisibilityModel ) {
        this.surveyRepository = surveyRepository;
        this.mapPresentationModel = mapPresentationModel;
        this.defaultResult = defaultResult;
        this.surveyVisibilityModel = surveyVisibilityModel;
    }

    @Override
    public SurveyRouteEdge findBy( Position position ) {

        SurveyRouteEdge result = defaultResult;
        Iterator<Survey> surveys = surveyRepository.findAll();
        for ( Survey survey : Elements.of( surveys ) ) {
            // Hidden surveys are skipped, so edges that cannot be seen are never picked.
            if ( surveyVisibilityModel.shouldDisplay( survey ) ) {
                SurveyRouteEdge candidate = findFromSurvey( survey, position );
                // A survey with no matching edge returns defaultResult, and that result is kept
                // out of the comparison across surveys.
                if ( !( candidate instanceof NullSurveyRouteEdge ) ) {
                    if ( candidate.isCloserToPositionThan( position, result, mapPresentationModel ) ) {
                        result = candidate;
                    }
                }
            }
        }
        return result;
    }

    private SurveyRouteEdge findFromSurvey( Survey survey, Position position ) {

        SurveyRouteEdge result = defaultResult;
        Route route = survey.getRecording().getRoute();

        for ( RouteEdge routeEdge : Elements.of( route.edgeIterator() ) ) {
            // Edges whose time span has unknown positions are left out before the distance test.
            if ( !route.includesUnknownPositions( routeEdge.getTimeInterval() ) ) {
                if ( routeEdge.includes( position.getPoint(), 5.0 ) ) {
                    SurveyRouteEdge candidate = new SurveyRouteEdge( survey, routeEdge );
                    if ( candidate.isCloserToPositionThan( position, result, mapPresentationModel ) ) {
                        result = candidate;
                    }
                }
            }
        }

        return result;
    }
}
