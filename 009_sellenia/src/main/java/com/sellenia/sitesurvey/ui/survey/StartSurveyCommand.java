package com.sellenia.sitesurvey.ui.survey;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;

/**
 * A Command for starting survey recording; undo interrupts the recording and
 * redo restarts it with the original start time.
 */
public class StartSurveyCommand extends AbstractCommand {

    private final SurveyRecorder surveyRecorder;
    private TimePoint startTime;

    public StartSurveyCommand(SurveyRecorder surveyRecorder) {
        this.surveyRecorder = surveyRecorder;
    }

    public void execute() throws CommandException {
        surveyRecorder.start();
        // The start time is kept so redo restarts the recording at the original time instead of
        // now.
        startTime = surveyRecorder.getStartTime();
    }

    public void redo() {
        surveyRecorder.start(startTime);
    }

    public void undo() {
        surveyRecorder.interrupt();
    }
}
