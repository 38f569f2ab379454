/*
 * Walks the route edges of the survey's recording and stops at the first one that lies on the map,
 * so a survey whose route has no edges never matches.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.survey.model.map.Map;

import java.util.Iterator;

/**
 * With this specification you can make sure a survey has at least one route edge on the given map. 
 */
class MapRouteSpecification implements Specification<Survey> {

    final Map map;
    final SurveyCheck surveyCheck;

    MapRouteSpecification(SurveyCheck surveyCheck, Map map) {
        this.surveyCheck = surveyCheck;
        this.map = map;
    }

    @Override
    public boolean matches(Survey survey) {
        Iterator<RouteEdge> iter = survey.getRecording().getRoute().edgeIterator();
        while (iter.hasNext()) {
            RouteEdge edge = iter.next();
            if (isMatchingEdge(edge)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMatchingEdge(RouteEdge edge) {
        // Both ends must be on the map, compared with equals; an edge that runs between this map
        // and another one does not count.
        return edge.getBegin().getPosition().getMap().equals(map)
                && edge.getEnd().getPosition().getMap().equals(map);
       
    }
    
}
