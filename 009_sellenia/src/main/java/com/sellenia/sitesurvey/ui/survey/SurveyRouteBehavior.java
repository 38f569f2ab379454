package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.survey.model.map.Position;

/**
 * These are the route-editing operations the survey tools call. addRoutePoint takes any number of
 * positions in one call.
 */
public interface SurveyRouteBehavior {

    /**
     * Adds new locations to the survey route.
     *
     * @param positions
     *            route positions to add
     */
    void addRoutePoint(boolean ensureMeasurements,
                       boolean manualModificationInProgress, Position... positions);
    
    void undoLastRoutePoint();
    
    void updateRoutePointCandidate(Position position);

    void stopSurveyRecording();
}
