package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Matches surveys that have noise data and whose route stays entirely within the given maps.
 */
class SiteSurveyDomainNoiseType$SurveysWithNoiseOnMaps implements Specification<Survey> {

    private final Set<Map> mapsInBuilding;

    SiteSurveyDomainNoiseType$SurveysWithNoiseOnMaps(Map activeMap) {
        mapsInBuilding = new HashSet<>();
        mapsInBuilding.add(activeMap);
    }

    SiteSurveyDomainNoiseType$SurveysWithNoiseOnMaps(List<Map> maps) {
        mapsInBuilding = new HashSet<>(maps);
    }

    @Override
    public boolean matches(Survey survey) {
        if (surveyGoesThroughMaps(survey, mapsInBuilding)) {
            return survey.hasNoiseData();
        }
        return false;
    }

    private boolean surveyGoesThroughMaps(Survey survey, Set<Map> allMapsInBuilding) {
        Set<Map> mapsInSurvey = mapsFrom(survey.getRecording().getRoute());
        // This is a subset test: any route map left after removal lies outside the set. A route
        // with no positioned points leaves an empty set and so counts as inside.
        mapsInSurvey.removeAll(allMapsInBuilding);
        return mapsInSurvey.isEmpty();
    }

    private Set<Map> mapsFrom(Route route) {
        Set<Map> maps = new HashSet<>();
        Iterator<RoutePoint> routePointIterator = route.routePointIterator();
        while (routePointIterator.hasNext()) {
            RoutePoint routePoint = routePointIterator.next();
            Map map = routePoint.getPosition().getMap();
            maps.add(map);
        }
        // Points with no map are dropped, so they cannot make a survey seem to leave the given
        // maps.
        maps.remove(NullMap.INSTANCE);
        return maps;
    }
}
