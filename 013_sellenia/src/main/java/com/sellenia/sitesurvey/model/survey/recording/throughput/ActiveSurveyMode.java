package com.sellenia.sitesurvey.model.survey.recording.throughput;

/**
 * What an active survey measures besides the passive scan: nothing, ping, or throughput with iperf 2 or 3.
 */
public enum ActiveSurveyMode {
    NONE,
    PING,
    IPERF2,
    IPERF3
}
