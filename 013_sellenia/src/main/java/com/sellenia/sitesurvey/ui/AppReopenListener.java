/*
 * Forwards the desktop's "application reopened" event, such as a click on the running app's dock
 * icon, to the reopen request held by the UI.
 */
package com.sellenia.sitesurvey.ui;

import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;

class AppReopenListener implements AppReopenedListener {

    final SiteSurveyUI siteSurveyUI;

    AppReopenListener(SiteSurveyUI siteSurveyUI) {
        this.siteSurveyUI = siteSurveyUI;
    }

    @Override
    public void appReopened(AppReopenedEvent e) {
        // The event's details are not used; every reopen triggers the same action.
        siteSurveyUI.reOpenRequest.perform();
    }

}
