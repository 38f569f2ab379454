/*
 * Carries the progress and total byte counts from a throughput status report into a deferred call
 * to the wrapped listener, using the values as they were when reported.
 */
package com.sellenia.accesspoint;

class ThroughputStatusTask implements Runnable {
    final long progress;
    final long total;
    final ActiveSurveyListenerDispatcher owner;

    ThroughputStatusTask(ActiveSurveyListenerDispatcher activeSurveyListenerDispatcher, long progress, long total) {
        this.owner = activeSurveyListenerDispatcher;
        this.progress = progress;
        this.total = total;
    }

    public void run() {
        this.owner.delegate.throughputTestStatusReport(this.progress, this.total);
    }
}
