/*
 * Deferred call created by the dispatcher; when run, it calls pingStarting on the wrapped
 * listener.
 */
package com.sellenia.accesspoint;

class PingStartingTask implements Runnable {
    final ActiveSurveyListenerDispatcher owner;

    PingStartingTask(ActiveSurveyListenerDispatcher activeSurveyListenerDispatcher) {
        this.owner = activeSurveyListenerDispatcher;
    }

    public void run() {
        this.owner.delegate.pingStarting();
    }
}
