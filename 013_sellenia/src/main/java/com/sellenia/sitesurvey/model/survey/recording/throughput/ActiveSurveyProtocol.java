package com.sellenia.sitesurvey.model.survey.recording.throughput;

/**
 * Transport protocol of a throughput test.
 */
public enum ActiveSurveyProtocol {
    TCP,
    UDP
}
