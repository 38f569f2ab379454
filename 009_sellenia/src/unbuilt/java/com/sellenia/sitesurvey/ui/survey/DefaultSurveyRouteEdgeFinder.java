/*
 * Finds the survey route edge nearest to a map position across all visible surveys. Within each
 * survey, edges are kept only when their positions are all known and they include the point within
 * a tolerance of 5.0. The winners from each survey are then compared using the map presentation
 * model. When nothing qualifies, the configured default result is returned.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.TrackLayerState;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.EntityRepository;

public class DefaultSurveyRouteEdgeFinder implements SurveyRouteEdgeFinder {

    private final EntityRepository<Survey> surveyRepository;
    private final MapPresentationModel mapPresentationModel;
    /**
     * Starting value for both searches, and the result when no edge qualifies.
     */
    private final SurveyRouteEdge defaultResult;
    private final TrackLayerState surveyVisibilityModel;

    public DefaultSurveyRouteEdgeFinder(
            EntityRepository<Survey> surveyRepository,
            MapPresentationModel mapPresentationModel,
            SurveyRouteEdge defaultResult, TrackLayerState surveyVisibilityModel) {
        this.surveyRepository = surveyRepository;
        this.mapPresentationModel = mapPresentationModel;
        this.defaultResult = defaultResult;
        this.surveyVisibilityModel = surveyVisibilityModel;
    }

    @Override
    public SurveyRouteEdge findBy(Position point) {
        SurveyRouteEdge closestEdge = defaultResult;
        for (Survey survey : Elements.of(surveyRepository.findAll())) {
            if (surveyVisibilityModel.isVisible(survey)) {
                SurveyRouteEdge areaEdge = findFromSurvey(survey, point);
                // A survey that yields a null edge is skipped. Otherwise its best edge replaces
                // the current one only when it is closer under the presentation model.
                if (!(areaEdge instanceof NullSurveyRouteEdge)
                        && areaEdge.isCloserToPositionThan(point, closestEdge,
                                mapPresentationModel)) {
                    closestEdge = areaEdge;
                }
            }
        }
        return closestEdge;
    }

    private SurveyRouteEdge findFromSurvey(Survey survey, Position position) {
        SurveyRouteEdge closestEdge = defaultResult;
        Route route = survey.getRecording().getRoute();
        for (RouteEdge edge : Elements.of(route.edgeIterator())) {
            // Edges whose time interval contains unknown positions are skipped before the distance
            // test.
            if (!route.includesUnknownPositions(edge.getTimeInterval())
                    && edge.includes(position.getPoint(), 5.0)) {
                SurveyRouteEdge areaEdge = new SurveyRouteEdge(survey, edge);
                if (areaEdge.isCloserToPositionThan(position, closestEdge,
                        mapPresentationModel)) {
                    closestEdge = areaEdge;
                }
            }
        }
        return closestEdge;
    }
}
