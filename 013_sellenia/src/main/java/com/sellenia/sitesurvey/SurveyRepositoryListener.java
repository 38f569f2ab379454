/*
 * Clears the survey inspector when the survey it shows is removed from the repository; removals of
 * other surveys are ignored.
 */
package com.sellenia.sitesurvey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.repository.BaseRepositoryListener;

class SurveyRepositoryListener extends BaseRepositoryListener<Survey> {
    final SiteSurveyApplication application;

    SurveyRepositoryListener(final SiteSurveyApplication siteSurveyApplication) {
        this.application = siteSurveyApplication;
    }

    @Override
    public void elementRemoved(Survey survey) {
        // Calling equals on the removed survey means a null selection simply compares unequal.
        if (survey.equals(application.surveyInspector.selectedSurvey())) {
            application.surveyInspector.clear();
        }

    }
}
