package com.sellenia.positioning.model.survey;

import com.sellenia.modelservice.MapPoint;

/**
 * Walks along a survey route in time.
 */
public interface SurveyRouteBrowser {

    /**
     * Moves to the given time (milliseconds).
     *
     * @return false when the route does not reach that time.
     */
    boolean moveTo(long timestamp);

    /**
     * @return the map point at the current time, or null where the route has no trusted position.
     */
    MapPoint getCurrentMapPoint();
}
