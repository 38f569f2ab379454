/*
 * Reacts to surveys leaving the repository: the tracker takes their commands out of the command
 * history and then prunes its survey map.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.List;

class SurveyRemovedListener extends BaseRepositoryListener<Survey> {


    final CommandSurveyTracker tracker;

    SurveyRemovedListener(CommandSurveyTracker tracker) {
        this.tracker = tracker;
    }

    public void surveyRemoved(Survey survey) {
        tracker.cancelSurveyCommands(survey);
        tracker.pruneCommands();
    }

    @Override
    public void elementsRemoved(List<Survey> surveys) {
        for (Survey survey : surveys) {
            tracker.cancelSurveyCommands(survey);
        }
        // For a batch, pruning runs once, after the commands of all surveys have been cancelled,
        // rather than once per survey.
        tracker.pruneCommands();
    }

    @Override
    public void elementRemoved(Survey o) {
        surveyRemoved(o);
    }


}
