/*
 * Entry point for the surveys statistics view. It builds a SurveysStatisticsPresenter from the
 * window context, survey repository and length unit setting, and start hands control to it.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.dialog.WindowContext;

public class SurveysStatistics {

    private final SurveysStatisticsPresenter surveysStatisticsPresenter;

    public SurveysStatistics(WindowContext parent, EntityRepository<Survey> surveyRepository,
            LengthUnitSetting lengthUnitSetting) {
        this.surveysStatisticsPresenter = new SurveysStatisticsPresenter(parent, surveyRepository, lengthUnitSetting);
    }
    
    public void start() {
        surveysStatisticsPresenter.start();
    }

}
