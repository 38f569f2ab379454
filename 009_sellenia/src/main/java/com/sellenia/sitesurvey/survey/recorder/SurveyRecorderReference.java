/*
 * The view of a survey recorder that other code uses: recording status, the current route, and
 * listeners on the recording builder.
 */
package com.sellenia.sitesurvey.survey.recorder;

import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.route.Route;

public interface SurveyRecorderReference {

    void addRecordingBuilderListener(RecordingBuilderListener listener);

    void removeRecordingBuilderListener(RecordingBuilderListener listener);

    boolean isRecording();

    Route getRoute();
}
