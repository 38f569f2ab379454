/*
 * Actions SurveyRouteTool invokes: left clicks add points, mouse moves update the candidate, and
 * stop ends recording.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;

public interface SurveyRouteBehavior {

    void addRoutePoint(Point<Double> point);

    void updateRoutePointCandidate(Point<Double> point);

    void stopSurveyRecording();

}
