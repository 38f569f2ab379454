/*
 * Relays throughput-runner events to the manager's listeners. Each batch of measurements is first
 * recorded in the recording builder and then sent with the current association, while byte-count
 * progress goes only to listeners and is not recorded.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;

import java.util.List;

class ThroughputForwarder implements ThroughputListener {
    final RecordingBuilder recordingBuilder;
    final DefaultActiveSurveyManager owner;

    ThroughputForwarder(DefaultActiveSurveyManager defaultActiveSurveyManager, RecordingBuilder recordingBuilder) {
        this.owner = defaultActiveSurveyManager;
        this.recordingBuilder = recordingBuilder;
    }

    @Override
    public void onThroughputs(List<Throughput> list) {
        this.recordingBuilder.activeSurveyThroughputResult(list);
        for (ActiveSurveyListener listener : this.owner.listeners) {
            // currentAssociation is looked up once per listener, so listeners can see different
            // associations if they change during the loop.
            listener.activeSurveyThroughputResult(this.owner.currentAssociation(), list);
        }
    }

    @Override
    public void onByteCounts(long progress, long total) {
        for (ActiveSurveyListener listener : this.owner.listeners) {
            listener.throughputTestStatusReport(progress, total);
        }
    }
}
