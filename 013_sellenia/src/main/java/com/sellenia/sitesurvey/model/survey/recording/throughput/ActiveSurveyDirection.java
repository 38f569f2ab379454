package com.sellenia.sitesurvey.model.survey.recording.throughput;

/**
 * Direction of a throughput test, seen from the surveying computer.
 */
public enum ActiveSurveyDirection {
    INBOUND,
    OUTBOUND
}
