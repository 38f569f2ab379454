package com.sellenia.accesspoint;

/**
 * Deferred call created by the dispatcher; when run, it calls throughputStopping on the wrapped
 * listener.
 */
class ThroughputStoppingTask implements Runnable {
    final ActiveSurveyListenerDispatcher owner;

    ThroughputStoppingTask(ActiveSurveyListenerDispatcher activeSurveyListenerDispatcher) {
        this.owner = activeSurveyListenerDispatcher;
    }

    public void run() {
        this.owner.delegate.throughputStopping();
    }
}
