package com.sellenia.sitesurvey.exit;

import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;

/**
 * Stops the recorder if it is recording. The finally block runs done even if isRecording or stop
 * throws, so a chain continues, while the exception still reaches the caller.
 */
public class StopSurveySystemExitCommand implements ApplicationExitCommand {

    private final SurveyRecorder surveyRecorder;

    public StopSurveySystemExitCommand(SurveyRecorder surveyRecorder) {
        this.surveyRecorder = surveyRecorder;
    }

    @Override
    public void exit(Runnable done) {
        try {
            if (surveyRecorder.isRecording()) {
                surveyRecorder.stop();
            }
        } finally {
            done.run();
        }
    }
}
