/*
 * Relays ping-system events to the manager. started and stopped set or clear the manager's
 * remoteHost. Each result is first written to the recording builder and then sent to every
 * registered listener along with the current association, so results carry the host stored by the
 * last started call, or null after stopped.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.ping.PingListener;

class ActiveSurveyPingForwarder implements PingListener {
    final RecordingBuilder recordingBuilder;
    final DefaultActiveSurveyManager owner;

    ActiveSurveyPingForwarder(DefaultActiveSurveyManager defaultActiveSurveyManager, RecordingBuilder recordingBuilder) {
        this.owner = defaultActiveSurveyManager;
        this.recordingBuilder = recordingBuilder;
    }

    public void stopped() {
        this.owner.remoteHost = null;
    }

    public void started(RemoteHost remoteHost) {
        this.owner.remoteHost = remoteHost;
    }

    public void pingResult(Ping ping) {
        this.recordingBuilder.activeSurveyPingResult(this.owner.remoteHost, ping);
        for (ActiveSurveyListener listener : this.owner.listeners) {
            listener.activeSurveyPingResult(this.owner.remoteHost, this.owner.currentAssociation(), ping);
        }
    }
}
