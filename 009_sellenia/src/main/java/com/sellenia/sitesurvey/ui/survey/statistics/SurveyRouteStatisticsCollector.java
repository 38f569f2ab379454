/*
 * Walks a survey's recorded route points in iterator order and feeds each consecutive pair, as one
 * segment, into a new SurveyRouteStatistics for that survey.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;

import java.util.Iterator;

public class SurveyRouteStatisticsCollector {

    public static SurveyRouteStatistics collectStatistics(Survey survey) {
        Iterator<RoutePoint> route = survey.getRecording().getRoute().routePointIterator();

        RoutePoint previous = null;
        SurveyRouteStatistics surveyRouteStatistics = new SurveyRouteStatistics(survey);
        while (route.hasNext()) {
            RoutePoint current = route.next();
            // The first point has no predecessor, so n points give n-1 segments; zero or one point
            // gives none.
            if (previous != null) {
                surveyRouteStatistics.addRouteSegment(previous, current);
            }
            previous = current;
        }
        
        return surveyRouteStatistics;
    }
}
