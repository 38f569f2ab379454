package com.sellenia.sitesurvey.ui.survey.sinspector;

/**
 * The mode for the active survey.
 */
public enum InspectorActiveSurveyMode {
    /**
     * NONE when neither a ping nor a throughput survey is active.
     */
    NONE, PING, THROUGHPUT 
}
