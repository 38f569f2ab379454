/*
 * Recording listener that mirrors survey recording into a JavaFX boolean property: it is set true
 * when recording starts and false when it stops, and survey saves are ignored. Bindings on that
 * property therefore follow the recorder state.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;

import javafx.beans.property.BooleanProperty;

class SiteSurveyUI$1
        implements SurveyRecordingListener {

    final /* synthetic */ BooleanProperty val$recordingSStartedJfx;

    SiteSurveyUI$1(SiteSurveyUI siteSurveyUI, BooleanProperty booleanProperty) {
        this.val$recordingSStartedJfx = booleanProperty;
    }

    @Override
    public void recordingStarted() {
        this.val$recordingSStartedJfx.set(true);
    }

    @Override
    public void recordingStopped() {
        this.val$recordingSStartedJfx.set(false);
    }

    @Override
    public void surveySaved() {
    }
}
