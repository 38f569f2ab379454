/*
 * Reacts to surveys leaving the repository by asking SurveyCommandTracker to forget their commands
 * from the history, then pruning the tracker's map.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.List;

class SurveyRemovedListener extends BaseRepositoryListener<Survey> {
    final SurveyCommandTracker manager;

    SurveyRemovedListener(SurveyCommandTracker manager) {
        this.manager = manager;
    }

    @Override
    public void elementRemoved(Survey entity) {
        manager.cancelCommands(entity);
        manager.removeStaleCommands();
    }

    @Override
    public void elementsRemoved(List<Survey> entities) {
        for (Survey survey : entities) {
            manager.cancelCommands(survey);
        }
        // For a batch, pruning runs once, after every survey's commands are forgotten, rather than
        // once per survey.
        manager.removeStaleCommands();
    }
}
