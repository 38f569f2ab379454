/*
 * Feeds surveys added to the repository into SurveyManager.addSurveyMeasurements, so their
 * measurements and devices are registered in the entity caches.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.Collections;
import java.util.List;

class SurveyAddedListener extends BaseRepositoryListener<Survey> {
    final SurveyManager manager;

    SurveyAddedListener(SurveyManager manager) {
        this.manager = manager;
    }

    @Override
    public void elementAdded(Survey entity) {
        // A single survey is wrapped in a singleton set so it shares the batch path.
        manager.addSurveyMeasurements(Collections.singleton(entity));
    }

    @Override
    public void elementsAdded(List<Survey> entities) {
        manager.addSurveyMeasurements(entities);
    }
}
