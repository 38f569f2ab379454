/*
 * Holds the remote host, association and ping captured when the dispatcher receives a result, and
 * replays them unchanged to the wrapped listener's activeSurveyPingResult when the task runs.
 * Because the references are captured at event time, a later reassignment of the manager's
 * remoteHost does not affect a queued task.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;

class PingResultTask implements Runnable {
    final RemoteHost host;
    final Association association;
    final Ping ping;
    final ActiveSurveyListenerDispatcher owner;

    PingResultTask(ActiveSurveyListenerDispatcher activeSurveyListenerDispatcher, RemoteHost remoteHost, Association adapter, Ping ping) {
        this.owner = activeSurveyListenerDispatcher;
        this.host = remoteHost;
        this.association = adapter;
        this.ping = ping;
    }

    public void run() {
        this.owner.delegate.activeSurveyPingResult(this.host, this.association, this.ping);
    }
}
