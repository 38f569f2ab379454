/*
 * A proceed check that never blocks: if the recorder is still recording it is stopped, then the
 * callback is told true on the calling thread.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;

import java.util.function.Consumer;

public class UnstoppedSurveyCheck implements Check {
    private final SurveyRecorder surveyRecorder;

    public UnstoppedSurveyCheck(SurveyRecorder surveyRecorder) {
        this.surveyRecorder = surveyRecorder;
    }

    @Override
    public void allowsToProceed(Consumer<Boolean> callback) {
        // The recorder is stopped before the callback fires, so the caller proceeds only after
        // stop() has returned.
        if (surveyRecorder.isRecording()) {
            surveyRecorder.stop();
        }
        callback.accept(true);
    }
}
