/*
 * Holds the inspector model and site survey controller given at construction, plus an
 * all-components view that may be set later, and returns them through getters.
 * TemplateReportService hands one instance to each DocxReporter it builds, so these objects reach
 * report generation through it.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.ui.survey.inspection.SInspectorSiteSurveyController;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAllComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;

public class SurveyBookmarkReportingSystem {

    private final SInspectorModel model;
    private final SInspectorSiteSurveyController sInspectorSiteSurveyController;
    /**
     * This field is not final and is not set by the constructor, so it stays null until the setter
     * is called.
     */
    private SInspectorAllComponentsView sInspectorAllComponentsView;

    public SurveyBookmarkReportingSystem(SInspectorModel model, SInspectorSiteSurveyController sInspectorSiteSurveyController) {
        this.model = model;
        this.sInspectorSiteSurveyController = sInspectorSiteSurveyController;
    }

    public SInspectorAllComponentsView getsInspectorAllComponentsView() {
        return sInspectorAllComponentsView;
    }

    public void setsInspectorAllComponentsView(SInspectorAllComponentsView sInspectorAllComponentsView) {
        this.sInspectorAllComponentsView = sInspectorAllComponentsView;
    }

    public SInspectorModel getModel() {
        return model;
    }

    public SInspectorSiteSurveyController getsInspectorSiteSurveyController() {
        return sInspectorSiteSurveyController;
    }
}
