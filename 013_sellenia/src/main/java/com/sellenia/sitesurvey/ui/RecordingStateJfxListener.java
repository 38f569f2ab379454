/*
 * Mirrors the survey recording state into a JavaFX boolean property. UI elements bound to that
 * property can then react on the JavaFX application thread.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;

class RecordingStateJfxListener implements SurveyRecordingListener {

    final BooleanProperty recordingStartedJfx;
    final SiteSurveyUI siteSurveyUI;

    RecordingStateJfxListener(SiteSurveyUI siteSurveyUI,
                              BooleanProperty recordingStartedJfx) {
        this.siteSurveyUI = siteSurveyUI;
        this.recordingStartedJfx = recordingStartedJfx;
    }

    @Override
    public void recordingStopped() {
        // Platform.runLater queues the change, so the property and its bindings change on the FX
        // thread whatever thread reports the stop. The change happens after this method returns.
        Platform.runLater(() -> recordingStartedJfx.set(false));
    }

    @Override
    public void recordingStarted() {
        // The start is also queued. If a start and a stop arrive in quick succession, the property
        // ends with the value of the last queued update.
        Platform.runLater(() -> recordingStartedJfx.set(true));
    }

}
