/*
 * Deferred throughput-result call that keeps the association and the list reference captured at
 * dispatch time. When run, it hands both to the wrapped listener's activeSurveyThroughputResult,
 * so any change made to that list before the run is visible.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;

import java.util.List;

class ThroughputResultTask implements Runnable {
    final Association association;
    final List throughputs;
    final ActiveSurveyListenerDispatcher owner;

    ThroughputResultTask(ActiveSurveyListenerDispatcher activeSurveyListenerDispatcher, Association adapter, List list) {
        this.owner = activeSurveyListenerDispatcher;
        this.association = adapter;
        this.throughputs = list;
    }

    public void run() {
        this.owner.delegate.activeSurveyThroughputResult(this.association, this.throughputs);
    }
}
