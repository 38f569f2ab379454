/*
 * Collapses the split pane divider while one of the two survey route tools is active, then puts it
 * back when another tool is chosen. The position from before the survey started is saved in this
 * object between the two moments.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolAuto;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolSampling;

import javafx.scene.control.SplitPane;

class SurveyDividerUpdater implements UpdateListener {

    final SplitPane.Divider divider;
    final SiteSurveyUI siteSurveyUI;

    /* track status */
    boolean surveyActive;
    /**
     * Holds the saved position, and -1 while no survey is active.
     */
    double dividerLocationWhenActivated;

    SurveyDividerUpdater(SiteSurveyUI siteSurveyUI,
                         SplitPane.Divider divider) {
        this.siteSurveyUI = siteSurveyUI;
        this.divider = divider;

        surveyActive = false;
        dividerLocationWhenActivated = -1;
    }

    @Override
    public void stateUpdated() {
        String toolName = siteSurveyUI.siteSurveyApplication.getToolSystem().getToolContext().getTool().getName();
        boolean surveyActiveNow = SurveyRouteToolAuto.NAME.equals(toolName)
                || SurveyRouteToolSampling.NAME.equals(toolName);

        // Acts only on a change of state, so repeated updates with the same tool leave the divider
        // alone. For example, at position 0.3, switching to a survey tool saves 0.3 and sets 0.
        // Switching away later sets 0.3 again.
        if (surveyActiveNow && !surveyActive) {
            dividerLocationWhenActivated = divider.getPosition();
            divider.setPosition(0);
            surveyActive = true;
        } else if (!surveyActiveNow && surveyActive) {
            divider.setPosition(dividerLocationWhenActivated);
            dividerLocationWhenActivated = -1;
            surveyActive = false;
        }

    }

}
