/*
 * Thin entry point that builds a statistics presenter for the given window, domain and length unit
 * and starts it on request.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.accesspoint.LengthUnitSetting;

public class SurveysStatistics {
    private final SurveysStatisticsPresenter surveysStatisticsPresenter;

    public SurveysStatistics(WindowContext parent, SiteSurveyDomain domain, LengthUnitSetting lengthUnitSetting) {
        surveysStatisticsPresenter = new SurveysStatisticsPresenter(parent, domain, lengthUnitSetting);
    }

    /**
     * Each call delegates to the same presenter instance made in the constructor.
     */
    public void start() {
        surveysStatisticsPresenter.start();
    }
}
