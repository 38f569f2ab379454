/*
 * Relays survey additions from the repository to SurveyRepositorySync.registerSurveys, which
 * reports every entity of the new surveys to its cache. A single added survey is wrapped in a
 * one-element set, so both paths use the same method.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.Collections;
import java.util.List;

class SurveyAddedListener extends BaseRepositoryListener<Survey> {


    final SurveyRepositorySync sync;

    SurveyAddedListener(SurveyRepositorySync sync) {
        this.sync = sync;
    }

    public void surveyAdded(Survey survey) {
        sync.registerSurveys(Collections.singleton(survey));
    }

    @Override
    public void elementsAdded(List<Survey> surveys) {
        sync.registerSurveys(surveys);
    }

    @Override
    public void elementAdded(Survey o) {
        surveyAdded(o);
    }


}
