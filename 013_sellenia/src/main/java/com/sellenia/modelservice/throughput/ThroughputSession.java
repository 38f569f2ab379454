package com.sellenia.modelservice.throughput;

import java.util.Iterator;
import java.util.UUID;

/**
 * An active throughput measurement session of a survey route.
 */
public interface ThroughputSession {

    UUID getSurveyRouteId();

    ThroughputSessionSettings getSettings();

    Iterator<Throughput> allThroughputs();
}
