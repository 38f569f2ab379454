/*
 * The three states a survey recording can be in.
 */
package com.sellenia.sitesurvey.survey.recorder;

public enum SurveyRecordingState {

    NOT_RECORDING,
    RECORDING_ACTIVE,
    RECORDING_PAUSED
}
