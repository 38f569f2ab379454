/*
 * Orders surveys by their survey note's name, using case-sensitive String ordering.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.survey.Survey;

import java.util.Comparator;

class SurveyComparator implements Comparator<Survey> {
    final SurveyReportLoop loop;

    SurveyComparator(SurveyReportLoop loop) {
        this.loop = loop;
    }

    @Override
    public int compare(Survey a, Survey b) {
        return a.getSurveyNote().getName().compareTo(b.getSurveyNote().getName());
    }
}
