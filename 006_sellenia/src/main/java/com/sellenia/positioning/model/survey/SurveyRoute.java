package com.sellenia.positioning.model.survey;

/**
 * The route walked during a survey: where the surveyor was at each time between its start and stop
 * time.
 */
public interface SurveyRoute {

    /**
     * @return a browser standing at the start of the route.
     */
    SurveyRouteBrowser createBrowser();

    /**
     * @return a browser standing at the given time (milliseconds).
     */
    SurveyRouteBrowser createBrowser(long timestamp);

    long getStartTime();

    long getStopTime();

    long getSurveyID();
}
