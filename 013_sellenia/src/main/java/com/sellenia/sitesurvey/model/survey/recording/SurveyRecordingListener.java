/*
 * Callback interface notified when a survey recording starts and stops.
 */
package com.sellenia.sitesurvey.model.survey.recording;

public interface SurveyRecordingListener {

    public void recordingStarted();

    public void recordingStopped();
}
