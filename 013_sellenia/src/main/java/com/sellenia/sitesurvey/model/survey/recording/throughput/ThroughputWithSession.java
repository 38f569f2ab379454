/*
 * Immutable pair: both references are set once in the constructor and never replaced, though the
 * Throughput object itself can still change through its setters.
 */
package com.sellenia.sitesurvey.model.survey.recording.throughput;

/**
 * One throughput result together with the session (settings) that produced it.
 */
public class ThroughputWithSession {

    private final Throughput throughput;
    private final ThroughputSession throughputSession;

    public ThroughputWithSession(Throughput throughput, ThroughputSession throughputSession) {
        this.throughput = throughput;
        this.throughputSession = throughputSession;
    }

    public Throughput getThroughput() {
        return throughput;
    }

    public ThroughputSession getThroughputSession() {
        return throughputSession;
    }
}
