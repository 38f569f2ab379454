package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.survey.model.map.Position;

/**
 * Interface for finding an {@link #findBy(Position) edge} from the survey route.
 */
public interface SurveyRouteEdgeFinder {

    /**
     * Find an edge from the current route for the given position.
     * 
     * @param position position to search an edge for
     * @return the found edge
     */
    SurveyRouteEdge findBy(Position position);
    
}
