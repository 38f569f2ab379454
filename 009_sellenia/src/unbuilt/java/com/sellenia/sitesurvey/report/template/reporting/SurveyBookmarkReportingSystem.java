/*
 * Holds the inspector model and site survey controller, fixed at construction, together with an
 * all-components view that is attached later through its setter.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.ui.survey.inspection.InspectorSiteSurveyController;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAllComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;

public class SurveyBookmarkReportingSystem {

  private final InspectorModel model;
  private final InspectorSiteSurveyController inspectorSiteSurveyController;
  /**
   * Not final and not set by the constructor: stays null until setsInspectorAllComponentsView is
   * called, and may be replaced afterwards.
   */
  private InspectorAllComponentsView inspectorAllComponentsView;

  public SurveyBookmarkReportingSystem(InspectorModel model, InspectorSiteSurveyController inspectorSiteSurveyController) {
    this.model=model;
    this.inspectorSiteSurveyController=inspectorSiteSurveyController;
  }

  public InspectorAllComponentsView getsInspectorAllComponentsView() {
    return inspectorAllComponentsView;
  }

  public void setsInspectorAllComponentsView(InspectorAllComponentsView inspectorAllComponentsView) {
    this.inspectorAllComponentsView=inspectorAllComponentsView;
  }

  public InspectorModel getModel() {
    return model;
  }

  public InspectorSiteSurveyController getsInspectorSiteSurveyController() {
    return this.inspectorSiteSurveyController;
  }
}
