/*
 * Forwards recorder events to an ActiveSurveyLayer so its live route redraws. Recording start and
 * stop, added positions, removed route points, candidate updates and sampling changes all call
 * updateCurrentSurvey, which rebuilds the whole point list each time. Save, scan and interference
 * events are ignored. The candidate position is written straight into the layer's package-private
 * field before the rebuild reads it.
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

    SurveyRecordingBuilderListener( ActiveSurveyLayer layer ) {
        this.layer = layer;
    }

    @Override
    public void recordingStarted() {
        this.layer.updateCurrentSurvey();
    }

    @Override
    public void recordingStopped() {
        // Cleared before the rebuild so a stale candidate is not carried into the next recording.
        this.layer.currentSurveyCandidatePositionAwt = null;
        this.layer.updateCurrentSurvey();
    }

    @Override
    public void surveySaved() {
        //  No change here.
    }

    @Override
    public void scanningAdded( Scanning scanning ) {
        //  No change here.
    }

    @Override
    public void scanningAdded( BleScanning scanning ) {
        //  No change here.
    }

    @Override
    public void positionAdded( Position position, TimePoint timePoint ) {
        this.layer.updateCurrentSurvey();
    }

    @Override
    public void routePointRemoved( RoutePoint routePoint ) {
        this.layer.updateCurrentSurvey();
    }

    @Override
    public void routePointCandidatePositionUpdated( Position candidatePositionAwt ) {
        // Set before the rebuild so the new candidate appears in the drawn path; a null removes
        // it.
        this.layer.currentSurveyCandidatePositionAwt = candidatePositionAwt;
        this.layer.updateCurrentSurvey();
    }

    @Override
    public void samplingState( boolean sampling ) {
        // The sampling flag itself is not used; the call only rebuilds the path.
        this.layer.updateCurrentSurvey();
    }

    @Override
    public void interferenceEventDetected( InterferenceDetectionEvent detectionEvent ) {
        //  No change here.
    }

}
