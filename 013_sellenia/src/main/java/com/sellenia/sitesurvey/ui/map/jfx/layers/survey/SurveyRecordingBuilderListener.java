/*
 * Forwards recording-builder events to ActiveSurveyLayer, which redraws the current survey through
 * updateCurrentSurvey. Start, stop, added positions, removed route points, candidate updates and
 * sampling changes each trigger a refresh. Scanning additions and interference events are ignored.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.survey.model.map.Position;

class SurveyRecordingBuilderListener implements RecordingBuilderListener {
    final ActiveSurveyLayer layer;

    SurveyRecordingBuilderListener(ActiveSurveyLayer layer) {
        this.layer = layer;
    }

    @Override
    public void recordingStarted() {
        layer.updateCurrentSurvey();
    }

    @Override
    public void recordingStopped() {
        // Cleared before the refresh, so the redraw no longer shows a candidate after recording
        // stops.
        layer.currentSurveyCandidatePositionAwt = null;
        layer.updateCurrentSurvey();
    }

    @Override
    public void scanningAdded(Scanning scanning) {
    }

    @Override
    public void scanningAdded(BleScanning scanning) {
    }

    @Override
    public void positionAdded(Position position, TimePoint timePoint) {
        layer.updateCurrentSurvey();
    }

    @Override
    public void routePointRemoved(RoutePoint routePoint) {
        layer.updateCurrentSurvey();
    }

    @Override
    public void routePointCandidatePositionUpdated(Position candidatePosition) {
        // Stored before refreshing, so updateCurrentSurvey reads the new candidate.
        layer.currentSurveyCandidatePositionAwt = candidatePosition;
        layer.updateCurrentSurvey();
    }

    @Override
    public void samplingState(boolean sampling) {
        layer.updateCurrentSurvey();
    }

    @Override
    public void interferenceEventDetected(InterferenceDetectionEvent detectionEvent) {
    }

}
