package com.sellenia.sitesurvey.model.survey.recording.throughput;

import java.util.Iterator;

/**
 * The settings of a throughput test run during a survey and the results of its cycles.
 */
public interface ThroughputSession {

    ActiveSurveyMode getMode();

    String getHost();

    int getPort();

    int getBufferLength();

    int getParallelStreams();

    /** Length of one test cycle in seconds. */
    int getCycle();

    ActiveSurveyDirection getDirection();

    ActiveSurveyProtocol getProtocol();

    /** The requested data rate (UDP), 0 for none. */
    double getDataRate();

    Iterator<Throughput> getThroughputsIterator();
}
