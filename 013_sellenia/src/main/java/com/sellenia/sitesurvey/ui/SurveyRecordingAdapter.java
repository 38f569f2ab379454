package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;

/**
 * A survey recording listener for views that only show whether a survey is being recorded: both
 * the start and the stop of a recording call updateState().
 */
public abstract class SurveyRecordingAdapter implements SurveyRecordingListener {

    public abstract void updateState();

    @Override
    public void recordingStarted() {
        updateState();
    }

    @Override
    public void recordingStopped() {
        updateState();
    }
}
