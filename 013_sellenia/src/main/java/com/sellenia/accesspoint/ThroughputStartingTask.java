/*
 * Deferred call created by the dispatcher; when run, it calls throughputStarting on the wrapped
 * listener.
 */
package com.sellenia.accesspoint;

class ThroughputStartingTask implements Runnable {
    final ActiveSurveyListenerDispatcher owner;

    ThroughputStartingTask(ActiveSurveyListenerDispatcher activeSurveyListenerDispatcher) {
        this.owner = activeSurveyListenerDispatcher;
    }

    public void run() {
        this.owner.delegate.throughputStarting();
    }
}
