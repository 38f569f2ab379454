/*
 * Builds editing handles for a survey's poly line by handing the survey, along with the command
 * history given at construction, to a new `SurveyPolyLineHandleCandidate`.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.survey.SurveyPolyLineHandleCandidate;

import java.util.Iterator;

public class SurveyPolyLineHandleFactory implements HandleFactory<Survey> {

    private final CommandHistory commandExecutor;

    public SurveyPolyLineHandleFactory(CommandHistory commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    public Iterator<Handle> create(Survey survey) {
        return new SurveyPolyLineHandleCandidate(survey, commandExecutor).createHandles();
    }
}
