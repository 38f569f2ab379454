/*
 * Deferred call created by the dispatcher; when run, it calls pingStopping on the wrapped
 * listener.
 */
package com.sellenia.accesspoint;

class PingStoppingTask implements Runnable {
    final ActiveSurveyListenerDispatcher owner;

    PingStoppingTask(ActiveSurveyListenerDispatcher activeSurveyListenerDispatcher) {
        this.owner = activeSurveyListenerDispatcher;
    }

    public void run() {
        this.owner.delegate.pingStopping();
    }
}
