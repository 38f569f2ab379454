/*
 * Tells the split pane whether its first divider counts as hidden. It does this by turning the
 * divider's fractional position into a width measured against the main window.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.ui.splitpane.ComponentStatus;

class DividerHiddenStatus implements ComponentStatus {

    final SiteSurveyUI siteSurveyUI;

    DividerHiddenStatus(SiteSurveyUI siteSurveyUI) {
        this.siteSurveyUI = siteSurveyUI;
    }

    @Override
    public boolean isHidden() {
        // A position of 0.01 in a window 800 wide gives 8, which is below 10, so the divider
        // counts as hidden. A position of 0.02 gives 16, so it does not.
        return (siteSurveyUI.splitPane.getDividerPositions()[0] * siteSurveyUI.mainWindow.getWidth()) < 10;
    }

}
