/*
 * Starts and stops a GPS-driven survey recording. It makes sure the GPS controller is running
 * before the recorder starts, switches GPS observation collecting on only after the start, and
 * switches it off before the stop.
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

    public GpsSurveyController(SurveyRouteBehavior behavior, GpsRunStatusController gpsRunStatusController) {
        this.behavior = behavior;
        this.gpsRunStatusController = gpsRunStatusController;
        this.surveyRecorder = behavior.getSurveyRecorder();
    }

    public void startGpsSurvey() {
        ensureGpsIsEnabled();
        surveyRecorder.start();
        surveyRecorder.setGpsObservationCollectingEnabled(true);
    }

    public void stopGpsSurvey() {
        surveyRecorder.setGpsObservationCollectingEnabled(false);
        // Stopping goes through the route behavior instead of calling the recorder directly.
        behavior.stopSurveyRecording();
    }

    public void addRecordingStoppedListener(final UpdateListener listener) {
        // Each call registers a new recorder listener that forwards only the stopped event; none
        // of these listeners is removed here.
        surveyRecorder.addListener(new BaseRecordingBuilderListener() {

            public void recordingStopped() {
                listener.stateUpdated();
            }

        });
    }

    private void ensureGpsIsEnabled() {
        if (gpsRunStatusController.isRunning()) {
            return;
        }
        gpsRunStatusController.start();
    }

}
