package com.sellenia.modelservice.throughput;

import java.util.UUID;

/**
 * An active throughput measurement session of a survey route.
 */
public interface ThroughputSession {

    UUID getSurveyRouteId();
}
