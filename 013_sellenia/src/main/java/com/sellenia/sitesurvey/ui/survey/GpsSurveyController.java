/*
 * Starts and stops GPS-driven survey recording. Starting makes sure the GPS run status controller
 * is running, then starts the recorder and only after that turns on GPS observation collection.
 * Stopping turns collection off first and then stops through the behavior, which also clears its
 * command history.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.gps.GpsRunStatusController;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;

public class GpsSurveyController {

    private final SurveyRouteBehavior behavior;
    private final SurveyRecorder surveyRecorder;
    private final GpsRunStatusController gpsRunStatusController;

    public GpsSurveyController( SurveyRouteBehavior behavior, GpsRunStatusController gpsRunStatusController,
            SurveyRecorder surveyRecorder ) {
        this.behavior = behavior;
        this.gpsRunStatusController = gpsRunStatusController;
        this.surveyRecorder = surveyRecorder;
    }

    public void startGpsSurvey() {
        ensureGpsIsEnabled();
        surveyRecorder.start();
        surveyRecorder.setGpsObservationCollectingEnabled( true );
    }

    public void stopGpsSurvey() {
        surveyRecorder.setGpsObservationCollectingEnabled( false );
        behavior.stopSurveyRecording();
    }

    /**
     * The listener runs each time the recorder reports recordingStopped, whichever path stopped
     * the recording.
     */
    public void addRecordingStoppedListener( UpdateListener listener ) {
        surveyRecorder.addRecordingBuilderListener( new BaseRecordingBuilderListener() {

            @Override
            public void recordingStopped() {
                listener.stateUpdated();
            }
        } );
    }

    private void ensureGpsIsEnabled() {
        // GPS is started only if it is not already running, so repeated survey starts do not start
        // it again.
        if ( !gpsRunStatusController.isRunning() ) {
            gpsRunStatusController.start();
        }
    }

}
