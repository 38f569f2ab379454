/*
 * A do-nothing SurveyRecorderReference. It ignores listener registration, always reports that it
 * is not recording, and returns the empty route, so callers need no null checks when there is no
 * recorder.
 */
package com.sellenia.sitesurvey.survey.recorder;

import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.route.Route;

public class NullSurveyRecorderReference implements SurveyRecorderReference {
    @Override
    public void addRecordingBuilderListener(RecordingBuilderListener listener) {
        // no op
    }

    @Override
    public void removeRecordingBuilderListener(RecordingBuilderListener listener) {
        // no op
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public Route getRoute() {
        return Route.EMPTY;
    }
}
